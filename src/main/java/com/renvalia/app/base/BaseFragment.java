/*
 * Base fragment that builds its view through a subclass hook, then runs the CreateInit setup steps
 * and routes toasts, progress dialogs and keyboard hiding through a PresenterHelper. onCreateView
 * fills context, rootView and the helper before it calls initViews, initData and initListeners in
 * that order, so those hooks can use all three. On detach it clears the view from any presenter a
 * subclass assigned. The IMvpView callbacks are empty for subclasses to override.
 */
package com.renvalia.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements CreateInit,IMvpView {

    protected Context context;
    protected View rootView;
    private PresenterHelper presentationLayerFuncHelper;
    protected BasePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = createRootView(inflater, container, savedInstanceState);
        // The helper is made after createRootView returns, so code in createRootView finds it
        // still null; only the init hooks below can rely on it.
        presentationLayerFuncHelper = new PresenterHelper(context);
        initViews();
        initData();
        initListeners();
        return rootView;
    }


    /**
     * 创建根布局，必修必须实现该方法，返回一个布局View
     *
     */
    public abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDetach() {
        // presenter is set only by subclasses; detaching clears the presenter's view reference, so
        // its later results are not delivered here.
        if (presenter!=null){
            presenter.detachView(this);
        }
        super.onDetach();
    }

    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(),cls);

        // A null bundle starts the activity with no extras.
        if (null != bundle) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public void showToast(int id){
        presentationLayerFuncHelper.showToast(id);
    }

    public void showToast(String msg){
        presentationLayerFuncHelper.showToast(msg);
    }

    public void showProgressDialog(int msgId, boolean isCanCancel, boolean isOutSideCancel){
        presentationLayerFuncHelper.showProgressDialog(msgId, isCanCancel, isOutSideCancel);
    }

    public void hideProgressDialog(){
        presentationLayerFuncHelper.hideProgressDialog();
    }

    public void showSoftKeyboard(View view){
        presentationLayerFuncHelper.showSoftKeyboard(view);
    }

    public void hideSoftKeyboard(){
        // context is the activity taken in onCreateView, so this needs onCreateView to have run
        // first.
        presentationLayerFuncHelper.hideSoftKeyboard((Activity) context);
    }


    @Override
    public void onSuccess(String tip) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onError(String tip, String code, String sign) {

    }

    @Override
    public void onException(Throwable throwable) {

    }
}
