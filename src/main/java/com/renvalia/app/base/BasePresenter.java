/*
 * Base presenter that holds one view reference, set at construction and cleared on detach. It
 * parses JSON responses into either a result object or an onError call on that view. Its toast and
 * network-error text helpers use app-wide utilities rather than the view.
 */
package com.renvalia.app.base;

import com.renvalia.app.R;
import com.renvalia.app.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共实现接口
 *
 */
public abstract class BasePresenter<V extends IMvpView>  implements Presenter<V>{

    protected V mvpView;

    //平台
    protected static final String platform = "android";
    //重新获取公钥
    public static final String REFETCH_PUBLIC_KEY = "RefetchPublicKey";

    public BasePresenter(V view) {
        attachView(view);
    }

    @Override
    public void attachView(V view) {
        this.mvpView=view;
    }

    @Override
    public void detachView(V view) {
        this.mvpView=null;
    }

    @Override
    public String getName() {
        // Throws once detachView has cleared mvpView.
        return mvpView.getClass().getSimpleName();
    }

    /**
     * 请求处理结果
     *
     * @param result Json结果
     * @param tip    请求提示
     * @return 请求结果
     */
    public JSONObject getResult(String result, String tip) {
        // A detached view yields null without parsing, so callers must treat null as nothing to
        // handle.
        if (mvpView == null) return null;
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) return null;
        String description = json.optString("description");
        // optBoolean gives false when "success" is missing, so such a response goes down the
        // failure path.
        boolean success = json.optBoolean("success");
        String code = json.optString("code");
        if (!success) {
            //请求失败
            mvpView.onError(description, tip, code);

            return null;
        }
        return json;
    }

    public void toast(int id) {
        ToastUtil.makeText(id);
    }

    public void toast(String msg){
        ToastUtil.makeText(msg);
    }

    public String netErrorTip(){

        return BaseApplication.application.getString(R.string.toast_net_error);
    }



}
