/*
 * Launches a WeChat payment from a server JSON reply and can build an upper-case sign string for
 * the same fields. openWeiXinPay reads the prepay fields from the JSON, checks that WeChat is
 * installed and new enough, then fills a PayReq and sends it. getOpenWXSign puts the six request
 * fields into a sorted map and hands it to value, which joins them as key=value pairs, appends a
 * key part and hashes the result. No state is kept between calls.
 */
package com.renvalia.app.thirdpart;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.util.ToastUtil;
import com.pingan.bank.libs.fundverify.util.MD5Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WexinPay {

    public static void openWeiXinPay(String result) {

        // Fields start empty, and optString also returns "" for any key missing from the JSON, so
        // a partial reply still produces a request.
        String prepayId = "";
        String partnerId = "";
        String nonceStr = "";
        String timeStamp = "";
        String sign = "";

        JSONObject json = null;
        try {
            json = new JSONObject(result);
            prepayId = json.optString("prepayid");
            partnerId = json.optString("partnerid");
            nonceStr = json.optString("noncestr");
            sign = json.optString("sign");
            timeStamp = json.optString("timestamp");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        String appId = BaseApplication.getMSApp().getWxId();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(BaseApplication.getMSApp().getContext(),BaseApplication.getMSApp().getWxId()); //初始化微信api
        wxapi.registerApp(appId); //注册appid
        if (!wxapi.isWXAppInstalled()) {
            ToastUtil.makeText(R.string.tip_un_install_wx);
            return;
        }
        // 微信版本需支持支付接口
        if (wxapi.getWXAppSupportAPI() < 570425345){
            ToastUtil.makeText(R.string.tip_wx_version_un_support);
            return;
        }

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        // getOpenWXSign signs this same literal, so the two must stay identical.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;

        wxapi.sendReq(request); //发送调起微信的请求
    }
    public static String getOpenWXSign(String appid,String partnerid, String prepayId, String timeStamp, String nonceStr) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", appid);
        params.put("noncestr", nonceStr);
        params.put("package", "Sign=WXPay");
        params.put("partnerid", partnerid);
        params.put("prepayid", prepayId);
        params.put("timestamp",timeStamp);
        return value(params);
    }

    public static String value(TreeMap<String, String> params) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // TreeMap visits keys in ascending order: appid, noncestr, package, partnerid,
            // prepayid, timestamp.
            for (String key : params.keySet()) {
                stringBuilder.append("&").append(key).append("=").append(params.get(key));
            }


            stringBuilder.append("&key=").append(BaseApplication.getMSApp().getWxId());

            // Drops the leading '&', so "&appid=A&noncestr=N...&key=K" becomes
            // "appid=A&noncestr=N...&key=K".
            String stringSignTemp = stringBuilder.toString().substring(1);


            return MD5Util.getMD5String(stringSignTemp).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when building or hashing the string throws.
        return "error";
    }


}
