/*
 * Template base for the SDK's screens. onCreate inflates the layout named by getLayoutId and
 * applies the configured status bar style. It then runs initData, initViews, bindListeners and
 * loadData in that fixed order, so subclasses override only the hooks they need and can rely on
 * views existing before listeners bind and data loads.
 */
package com.webank.cfasdk.activity;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.webank.cfasdk.base.CfaSDKConfig;

public abstract class BaseActivity2 extends RxAppCompatActivity {
    protected void setupImmersionBar() {
        // Nothing is applied unless the title bar config enables immersion; the dark-font flag and
        // the status bar color both come from that same config.
        if (CfaSDKConfig.get().getTitleBarConfig().isImmersion()) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(CfaSDKConfig.get().getTitleBarConfig().isStatusBarDarkFont())
                    .statusBarColorInt(CfaSDKConfig.get().getTitleBarConfig().getStatusBarColor())
                    .keyboardEnable(true)
                    .init();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupImmersionBar();
        initData();
        initViews();
        bindListeners();
        loadData();
    }

    protected abstract int getLayoutId();

    protected void initData() {

    }

    protected void initViews() {

    }

    protected void loadData() {

    }

    protected void bindListeners() {

    }
}
