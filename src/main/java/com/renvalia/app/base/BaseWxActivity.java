/*
 * Base activity that receives WeChat SDK callbacks. It builds an IWXAPI with the app's WeChat id
 * and hands it the launching intent, and the SDK then calls onReq or onResp. onResp logs the
 * outcome by error code and, for a successful type 1 response, posts a NoticeWxEvent with the
 * authorization code and state on the default EventBus for other screens to pick up. The activity
 * finishes after every response.
 */
package com.renvalia.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvalia.app.bean.NoticeWxEvent;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信基类
 *
 */
public abstract class BaseWxActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;
    private String TAG = "wechat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, BaseApplication.getMSApp().getWxId(), true);
        wxAPI.registerApp(BaseApplication.getMSApp().getWxId());
        // handleIntent reads the intent sent by WeChat and calls onReq or onResp on this handler.
        wxAPI.handleIntent(getIntent(),this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the API built in onCreate and builds one only if it is missing; registerApp is
        // not repeated here.
        if(wxAPI==null){
            wxAPI = WXAPIFactory.createWXAPI(this, BaseApplication.getMSApp().getWxId(), true);
        }
        wxAPI.handleIntent(intent,this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.e(TAG,"WXEntryActivity onReq:"+baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.e(TAG,baseResp.toString());

        // 类型: 1 授权登录, 2 分享
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogUtil.e(TAG,"拒绝授权登录");
                break;
            case -6:
                LogUtil.e(TAG,"运行参数与平台配置不一致");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Type 1 is the login response and type 2 the share response; a cancel of any
                // other type is only logged by the line above.
                if(baseResp.getType()==2){
                    LogUtil.e(TAG,"分享取消");
                }else if(baseResp.getType()==1){
                    LogUtil.e(TAG,"登录取消");
                }

                break;
            case BaseResp.ErrCode.ERR_OK:
                if(baseResp.getType()==2){
                    LogUtil.e(TAG,"分享成功");
                }else if(baseResp.getType()==1){
                    // A type 1 response is a SendAuth.Resp, so the cast holds and exposes code and
                    // state.
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    LogUtil.e(TAG,"登录成功");

                    NoticeWxEvent noticeWxEvent = new NoticeWxEvent();
                    noticeWxEvent.setCode(resp.code);
                    noticeWxEvent.setState(resp.state);
                    // Subscribers on the default bus receive the code and state; what is done with
                    // the code is left to them.
                    EventBus.getDefault().post(noticeWxEvent);
                }
                break;
            default:
                break;
        }
        // Runs for every errCode, including those falling to default, so the activity never stays
        // open after a response.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG,"销毁微信授权");
    }




}
