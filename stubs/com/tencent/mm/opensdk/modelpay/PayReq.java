/*
 * Stand-in for the WeChat OpenSDK (a sign-in and pay service that can't be had here): a plain
 * replacement that lets the app's code run. With no WeChat app installed it reports so; it never
 * produces an auth code or a payment of its own.
 */
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("wx.pay.appid", appId);
        bundle.putString("wx.pay.partnerid", partnerId);
        bundle.putString("wx.pay.prepayid", prepayId);
        bundle.putString("wx.pay.packagevalue", packageValue);
        bundle.putString("wx.pay.noncestr", nonceStr);
        bundle.putString("wx.pay.timestamp", timeStamp);
        bundle.putString("wx.pay.sign", sign);
    }
}
