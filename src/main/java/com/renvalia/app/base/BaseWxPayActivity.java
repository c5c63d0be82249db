/*
 * Base activity that receives WeChat payment results. It sets up an IWXAPI with the app's WeChat
 * id and passes each incoming intent to it. onResp shows a long toast for pay responses and then
 * finishes. Unlike the login base it posts no event, so the result reaches the user only as that
 * toast.
 */
package com.renvalia.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付基类
 *
 */
public abstract class BaseWxPayActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;
    private String TAG = "BaseWxPayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, BaseApplication.getMSApp().getWxId(), true);
        wxAPI.registerApp(BaseApplication.getMSApp().getWxId());
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (wxAPI == null) {
            wxAPI = WXAPIFactory.createWXAPI(this, BaseApplication.getMSApp().getWxId(), true);
        }
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.e(TAG, "onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.e(TAG, baseResp.toString());
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is success; any other value, user cancel included, shows the failure
            // toast.
            if (baseResp.errCode == 0) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
            }
        }
        // Finishes for every response type, so a non-pay response closes the activity with no
        // message.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
