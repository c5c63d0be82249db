/*
 * Starts payments through several channels from one shared instance. Server-issued pay data is
 * passed to the UnifyPay plugin under a channel code. For cloud quick pay, a "tn" is pulled from
 * that data and given to UPPayAssistEx. A separate method opens a WeChat mini program.
 * GetPrepayIdTask picks a route-server endpoint from mCurrentEnvironment and mTypeTag, builds a
 * signed request body for that pay type, and posts it; a SUCCESS reply's appPayRequest goes to the
 * pay method matching the same mTypeTag. Each body builder fills a map, signs it via
 * buildSignString plus mMd5SecretKey hashed with SHA-256, then copies the map into a WXRequest or
 * PostonRequest.
 */
package com.renvalia.app.thirdpart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.thirdpart.Unionpay.PostonRequest;
import com.renvalia.app.thirdpart.Unionpay.Sha256;
import com.renvalia.app.thirdpart.Unionpay.WXRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 银联支付
 */

public class UnionPay {

    private static final String TAG = "UnionPay";

    /**
     * Created lazily by getInstance; the Context given on the first call is kept for the life of
     * the process, and Contexts passed on later calls are ignored.
     */
    private static UnionPay mUnionPay = null;    // 实例对象
    private Context mContext;                // 引用

    private String mMd5SecretKey;            // MD5生成签名秘钥
    /**
     * Pay type codes read by GetPrepayIdTask; onPostExecute compares mTypeTag against the literals
     * 1 to 4, so these values and those literals must stay equal.
     */
    private final int TYPE_WEIXIN = 1;                // 微信支付
    private final int TYPE_ALIPAY = 2;                // 支付宝支付
    private final int TYPE_CLOUD_QUICK_PAY = 3;        // 云闪付支付
    private final int TYPE_ALIPAY_MINI_PROGRAM = 4;

    /**
     * Environment codes that select the endpoint in doInBackground; ENV_ALIPAY_UAT (4) also
     * switches the Alipay body to getAliPayUatParm.
     */
    private final int ENV_TEST_ONE = 0;             // 测试环境
    private final int ENV_TEST_TWO = 1;
    private final int ENV_NATIVE = 2;
    private final int ENV_PRODUCT = 3;             // 生产环境
    private final int ENV_ALIPAY_UAT = 4;
    private final int ENV_TEST_THREE = 5;
    private final int ENV_XDB = 6;                   // 测试环境

    /**
     * With ENV_PRODUCT no environment branch in doInBackground matches, so the production endpoint
     * assigned first is kept.
     */
    private int mCurrentEnvironment = ENV_PRODUCT;   // 当前环境，默认为生产环境
    /**
     * Chooses both the request body built in doInBackground and the pay method called with the
     * reply in onPostExecute.
     */
    private int mTypeTag = TYPE_WEIXIN;      // 支付类型标识，默认为微信支付

    private UnionPay(Context context) {
        mContext = context;
    }

    // 单例模式
    public static UnionPay getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops a second
        // construction when two threads pass the outer check at the same time.
        if (mUnionPay == null) {
            synchronized (UnionPay.class) {
                if (mUnionPay == null) {
                    mUnionPay = new UnionPay(context);
                }
            }
        }
        return mUnionPay;
    }

    // ************************************** 前端的调用参数 **************************************

    // 微信支付
    public void payWX(String payData) {
        UnifyPayRequest msg = new UnifyPayRequest();
        // Channel code "01" marks this payData for WeChat payment in the plugin; payData is
        // forwarded as received, for example the appPayRequest string from the route server.
        msg.payChannel = "01";
        msg.payData = payData;
        Log.d("ddebug", "payWX ===> " + msg.payData);
        UnifyPayPlugin.getInstance(mContext).sendPayRequest(msg);
    }

    // 微信小程序
    public void payWXMinPro(String path) {
        // The API object is built from the WeChat app id held by the application object, and the
        // request is sent immediately without registering the app first.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, BaseApplication.getMSApp().getWxId());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = 2;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    // 支付宝支付 web入口
    public void payAliPay(String payData) {
        UnifyPayRequest msg = new UnifyPayRequest();
        // Same flow as payWX, but channel "02" sends the data down the Alipay path.
        msg.payChannel = "02";
        msg.payData = payData;
        UnifyPayPlugin.getInstance(mContext).sendPayRequest(msg);
    }

    public void payAliPayMiniPro(String payData){
        UnifyPayRequest msg = new UnifyPayRequest();
        msg.payChannel = "04";//支付宝小程序渠道
        msg.payData = payData;
        System.out.println("msg.payData = " + msg.payData);
        UnifyPayPlugin.getInstance(mContext).sendPayRequest(msg);
    }

    // 云闪付支付
    public void payCloudQuickPay(String payData) {
        // 1. 解析后端返回的JSONObject
        JSONObject jsonObject;
        // This initial value is replaced by "tn" from payData. When payData is not valid JSON or
        // has no "tn", no payment is started.
        String tn = "空";
        // The JSON parse and the "tn" lookup both throw JSONException on bad input, so either
        // failure ends the method before UPPayAssistEx is called.
        try {
            jsonObject = new JSONObject(payData);
            tn = jsonObject.getString("tn");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // 2. 将订单信息tn传递给云闪付的sdk
        UPPayAssistEx.startPay(mContext, null, null, tn, "00");
        Log.d("test", "云闪付支付 tn = " + tn);
    }

    // ************************************** 后台的调用参数 **************************************

    // 微信参数
    private String getWeiXinParams() {
        // 获取当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        /** 下面是微信支付所需要的报文 */
        Map<String, String> params = new HashMap<>();
        // （1）B2C的订单号是微信支付统一接口中的商户订单号terminalOrderId，O2O则为用户付款码条码信息
        String terminalOrderId = getCommonOrder("3194");
        /*下面是公共参数*/
        params.put("instMid", "APPDEFAULT");    // 业务类型
        // Empty values such as this one are dropped by buildSignString, so they are not signed,
        // yet they are still copied into the request.
        params.put("merOrderId", "");       // 商户订单号
        params.put("mid", "");
        // A fixed message id reused on every call, unlike the Alipay builders, which draw a fresh
        // one from getPostOrderId.
        params.put("msgId", "dsa2231s");    // 消息id
        params.put("msgSrc", "");
        params.put("msgType", "wx.appPreOrder");    // 固定
        // Locale.US keeps the digits ASCII whatever the device locale; the pattern yields
        // "yyyy-MM-dd HH:mm:ss", and the same string is both signed and sent.
        params.put("requestTimestamp", sdf.format(new Date())); // 请求时间
        params.put("tid", "");
        params.put("totalAmount", "");  // 支付金额
        /*下面是微信要求的业务报文*/
        params.put("tradeType", "APP"); // 固定
        params.put("signType", "SHA256"); // 固定
        params.put("subAppId", "YOUR_WX_APP_ID"); //微信appid。
        params.put("secureTransaction", ""); // 安全交易域，微信为安全支付
        params.put("srcReserve", "");
        // 新增字段。
        params.put("divisionFlag", "");
        params.put("platformAmount", "");
        params.put("subOrders", "");
        /**
         * 生成签名
         */
        String signData = buildSignString(params) + mMd5SecretKey;
        // The hash covers the sorted "key=value&..." string with the secret key appended directly,
        // with no separator.
        String signature = Sha256.getSHA256(signData);
        // Adding "sign" after hashing keeps it out of the signed data; buildSignString would skip
        // it anyway.
        params.put("sign", signature);

        // 封装包(WXRequest)
        WXRequest wxRequest = new WXRequest();
        wxRequest.tid = params.get("tid");
        wxRequest.msgSrc = params.get("msgSrc"); // 直连 2b 此时没有
        wxRequest.requestTimestamp = params.get("requestTimestamp");
        wxRequest.merOrderId = params.get("merOrderId");
        wxRequest.mid = params.get("mid");
        wxRequest.msgType = params.get("msgType");
        // These literals repeat the map values that were signed; if a map value changes, the
        // matching field here must change too, or the sent value will not match the signature.
        wxRequest.msgId = "dsa2231s";
        wxRequest.totalAmount = "";
        wxRequest.instMid = "APPDEFAULT";
        wxRequest.tradeType = "APP";
        wxRequest.signType = params.get("signType");
        wxRequest.subAppId = params.get("subAppId");
        wxRequest.sign = signature;
        wxRequest.secureTransaction = params.get("secureTransaction");
        wxRequest.srcReserve = params.get("srcReserve");
        // 新增字段。
        wxRequest.divisionFlag = params.get("divisionFlag");
        wxRequest.platformAmount = params.get("platformAmount");
        wxRequest.subOrders = params.get("subOrders");
        // 可添加预留域
        return wxRequest.toString();
    }

    // 支付宝参数
    private String getAliPayParm() {
        // 获取当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        /** 下面是支付宝支付所需要的报文 */
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", "");  // 终端代码
        params.put("signType", "SHA256");  // 签名方法，非必填
        params.put("msgSrc", ""); // 商户来源
        params.put("requestTimestamp", sdf.format(new Date()));    // 请求时间
        params.put("merOrderId", "");  //商户订单号
        params.put("totalAmount", "");
        params.put("mid", "");
        params.put("msgType", "trade.precreate");
        params.put("tradeType", "APP");

        params.put("instMid", "APPDEFAULT");
        params.put("mobile", "");
        // Each call makes a new msgId, so two requests built in turn carry different serial
        // numbers.
        params.put("msgId", getPostOrderId()); // 作为流水号必须唯一
        params.put("orderSource", "NETPAY");    // 必填
        params.put("merchantUserId", "");   // 商户用户Id
        params.put("secureTransaction", ""); // 安全交易域
        params.put("srcReserve", ""); // 商户来源

        /**
         * 生成签名
         */
        String signData = buildSignString(params) + mMd5SecretKey;
        String signature = Sha256.getSHA256(signData);
        params.put("sign", signature);

        // 封装包(PostonRequest)
        PostonRequest postonRequest = new PostonRequest();
        postonRequest.tid = params.get("tid");
        postonRequest.signType = params.get("signType");
        postonRequest.msgSrc = params.get("msgSrc");
        postonRequest.requestTimestamp = params.get("requestTimestamp");
        postonRequest.merOrderId = params.get("merOrderId");
        postonRequest.totalAmount = params.get("totalAmount");
        postonRequest.mid = params.get("mid");
        postonRequest.msgType = params.get("msgType");
        // Copied from the map so the sent tradeType is the same "APP" that was signed.
        postonRequest.tradeType = params.get("tradeType");

        postonRequest.instMid = params.get("instMid");
        postonRequest.mobile = params.get("mobile");
        postonRequest.msgId = params.get("msgId");
        postonRequest.orderSource = params.get("orderSource");
        postonRequest.merchantUserId = params.get("merchantUserId");
        postonRequest.sign = signature;
        postonRequest.secureTransaction = params.get("secureTransaction");
        postonRequest.srcReserve = params.get("srcReserve");
        return postonRequest.toString();
    }

    // 支付宝小程序支付
    private String getAliMiniProgramPayParm(){
        // 获取当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        /** 下面是支付宝支付所需要的报文 */
        Map<String, String> params = new HashMap<>();
        params.put("tid", "");  // 终端代码
        params.put("signType", "SHA256");  // 签名方法，非必填
        params.put("msgSrc", ""); // 商户来源
        params.put("requestTimestamp", sdf.format(new Date()));    // 请求时间
        params.put("merOrderId", "");  //商户订单号
        params.put("totalAmount", "");
        params.put("mid", "");
        params.put("msgType", "trade.appPreOrder");
        params.put("tradeType", "APP");

        params.put("instMid", "APPDEFAULT");
        params.put("mobile", "");
        params.put("msgId", getPostOrderId()); // 作为流水号必须唯一
        params.put("orderSource", "NETPAY");    // 必填
        params.put("merchantUserId", "");   // 商户用户Id
        params.put("secureTransaction", ""); // 安全交易域
        params.put("srcReserve", ""); // 商户来源
        /**
         * 生成签名
         */
        String signData = buildSignString(params) + mMd5SecretKey;       // 注意：这个是顺序是有要求的
        String signature = Sha256.getSHA256(signData);
        params.put("sign", signature);

        // 封装包(PostonRequest)
        PostonRequest postonRequest = new PostonRequest();
        postonRequest.tid = params.get("tid");
        postonRequest.signType = params.get("signType");
        postonRequest.msgSrc = params.get("msgSrc");
        postonRequest.requestTimestamp = params.get("requestTimestamp");
        postonRequest.merOrderId = params.get("merOrderId");
        postonRequest.totalAmount = params.get("totalAmount");
        postonRequest.mid = params.get("mid");
        postonRequest.msgType = params.get("msgType");
        postonRequest.tradeType = params.get("tradeType");
        postonRequest.instMid = params.get("instMid");
        postonRequest.mobile = params.get("mobile");
        postonRequest.msgId = params.get("msgId");
        postonRequest.orderSource = params.get("orderSource");
        postonRequest.merchantUserId = params.get("merchantUserId");
        postonRequest.sign = signature;
        postonRequest.secureTransaction = params.get("secureTransaction");
        postonRequest.srcReserve = params.get("srcReserve");
        return postonRequest.toString();
    }

    //支付宝沙盒的请求参数
    private String getAliPayUatParm() {
        // 获取当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        /** 下面是支付宝支付所需要的报文 */
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", "");  // 终端代码
        params.put("signType", "SHA256");  // 签名方法，非必填
        params.put("msgSrc", ""); // 商户来源
        params.put("requestTimestamp", sdf.format(new Date()));    // 请求时间
        params.put("merOrderId", "");  //商户订单号
        params.put("totalAmount", "");
        params.put("mid", "");
        // This variant puts no tradeType into the map, so none is signed and none is set on the
        // request below.
        params.put("msgType", "trade.precreate");

        params.put("instMid", "APPDEFAULT");
        params.put("mobile", "");
        params.put("msgId", getPostOrderId()); // 作为流水号必须唯一
        params.put("orderSource", "NETPAY");    // 必填
        params.put("merchantUserId", "");   // 商户用户Id
        params.put("secureTransaction", ""); // 安全交易域
        params.put("srcReserve", ""); // 商户来源

        /**
         * 生成签名
         */
        String signData = buildSignString(params) + mMd5SecretKey;
        String signature = Sha256.getSHA256(signData);
        params.put("sign", signature);

        // 封装包(PostonRequest)
        PostonRequest postonRequest = new PostonRequest();
        postonRequest.tid = params.get("tid");
        postonRequest.signType = params.get("signType");
        postonRequest.msgSrc = params.get("msgSrc");
        postonRequest.requestTimestamp = params.get("requestTimestamp");
        postonRequest.merOrderId = params.get("merOrderId");
        postonRequest.totalAmount = params.get("totalAmount");
        postonRequest.mid = params.get("mid");
        // No tradeType field is set here, matching its absence from the signed map.
        postonRequest.msgType = params.get("msgType");

        postonRequest.instMid = params.get("instMid");
        postonRequest.mobile = params.get("mobile");
        postonRequest.msgId = params.get("msgId");
        postonRequest.orderSource = params.get("orderSource");
        postonRequest.merchantUserId = params.get("merchantUserId");
        postonRequest.sign = signature;
        postonRequest.secureTransaction = params.get("secureTransaction");
        postonRequest.srcReserve = params.get("srcReserve");
        return postonRequest.toString();
    }

    // 云闪付参数(借用了微信WXRequest)
    private String getCloudQuickPayParm() {
        // 获取当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // 封装微信支付所需要的报文
        Map<String, String> params = new HashMap<String, String>();
        // 获取商户单号
        String terminalOrderId = getOrderId();
        /*下面是公共参数*/
        params.put("instMid", "APPDEFAULT");
        params.put("merOrderId", "");
        params.put("mid", "");
        // Same fixed message id as the WeChat body.
        params.put("msgId", "dsa2231s");
        params.put("msgSrc", "");
        params.put("msgType", "uac.appOrder");
        params.put("requestTimestamp", sdf.format(new Date()));
        params.put("tid", "");
        params.put("totalAmount", "");
        /*下面是微信要求的业务报文*/
        params.put("tradeType", "APP");
        params.put("signType", "SHA256");
        params.put("subAppId", "YOUR_CLOUD_PAY_WX_APP_ID");
        params.put("secureTransaction", "");
        params.put("srcReserve", "");
        params.put("divisionFlag", "");
        params.put("platformAmount", "");
        // Unlike the empty subOrders in getWeiXinParams, "[]" is not empty, so "subOrders=[]" is
        // part of the signed string.
        params.put("subOrders", "[]");
        /**
         * 生成签名
         */
        String signature = Sha256.getSHA256(buildSignString(params) + mMd5SecretKey);
        // Signed the same way as the other builders: sorted non-empty pairs plus the key, hashed
        // with SHA-256.
        params.put("sign", signature);
        // 封装包(WXRequest)
        WXRequest wxRequest = new WXRequest();
        // Set directly to "", the same values placed in the map for these keys.
        wxRequest.tid = "";
        wxRequest.msgSrc = "";
        wxRequest.requestTimestamp = params.get("requestTimestamp");
        wxRequest.merOrderId = params.get("merOrderId");
        wxRequest.mid = params.get("mid");
        wxRequest.msgType = params.get("msgType");
        wxRequest.msgId = params.get("msgId");
        wxRequest.totalAmount = "";
        wxRequest.instMid = params.get("instMid");
        wxRequest.tradeType = params.get("tradeType");
        wxRequest.signType = params.get("signType");
        wxRequest.subAppId = params.get("subAppId");
        wxRequest.sign = signature;
        wxRequest.secureTransaction = params.get("secureTransaction");
        wxRequest.srcReserve = params.get("srcReserve");
        wxRequest.divisionFlag = params.get("divisionFlag");
        wxRequest.platformAmount = params.get("platformAmount");
        wxRequest.subOrders = params.get("subOrders");
        return wxRequest.toString();
    }

    // 生成随机串，前缀+17位时间+7位随机数
    private String getCommonOrder(String code) {
        // Result is the prefix, 17 time digits and 7 random digits; with code "3194" that is 4 +
        // 17 + 7 = 28 characters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        sb.append(code); // 前缀
        sb.append(sdf.format(new Date())); //系统时间
        // 生产7位随机数
        for (int i = 0; i < 7; i++) {
            // nextInt(10) gives one digit from 0 to 9, so each step adds exactly one character.
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 移除特殊字段
     */
    public static String buildSignString(Map<String, String> params) {
        // Keys named sign or sign_type are skipped, as are null or empty values; for {b="2",
        // a="1", sign="x", c=""} the output is "a=1&b=2", and an empty map gives "".
        List<String> keys = new ArrayList<>(params.size());
        for (String key : params.keySet()) {
            if ("sign".equals(key)
                    || "sign_type".equals(key)
                    || params.get(key) == null
                    || params.get(key).equals("")) {
                continue;
            }
            keys.add(key);
        }
        // 对list进行排序
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        // 对key=value的键值对用&连接起来，略去为空的参数值
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            // Only the last pair gets no "&", so the string never ends with a separator.
            if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
                sb.append(key + "=" + value);
            } else {
                sb.append(key + "=" + value + "&");
            }
        }
        return sb.toString();
    }

    // 支付宝订单号生成规则
    private String getPostOrderId() {
        // The result is "3028", 17 time digits to the millisecond and 7 random digits, 28
        // characters in all; two calls in the same millisecond differ only in the random part.
        Random random = new Random();
        // 订单号由4位前缀、17位时间和7位随机数组成
        StringBuilder sb = new StringBuilder();
        // 前4位前缀。
        sb.append("3028");
        // 获取系统时间。
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String format = sdf.format(new Date());
        sb.append(format);
        // 生成7位随机数
        for (int i = 0; i < 7; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // 云闪付商户订单号生成规则
    private String getOrderId() {
        // Builds the same format as getPostOrderId, with the same "3028" prefix.
        Random random = new Random();
        // 订单号由4位前缀、17位时间和7位随机数组成
        StringBuilder sb = new StringBuilder();
        // 前4位前缀。
        sb.append("3028");
        // 获取系统时间。
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        String format = sdf.format(new Date());
        sb.append(format);
        // 生成7位随机数
        for (int i = 0; i < 7; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Replaced with a new empty array each time the WeChat body is built in doInBackground.
     */
    JSONArray divisionInfosArray = new JSONArray();

    /**
     * 独立请求类
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;

        public GetPrepayIdTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                // 用 getPackageName()来获取某个应用程序的Bundle信息。
                packageManager.getApplicationInfo(mContext.getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The dialog is dismissed only when it has been set.
            if (null != dialog) {
                dialog.dismiss();
            }
            // A null result (no usable reply) ends the task without starting any payment.
            if (result != null) {
                Log.i(TAG, "onPostExecute-->" + result);
                // 线程类中会调用此JSON，
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The errCode match ignores case, and any other code returns silently; a
                    // missing errCode throws and is caught below.
                    if (!jsonObject.getString("errCode").equalsIgnoreCase("SUCCESS")) {
                        return;
                    } else {
                        // A missing appPayRequest key throws JSONException here, before the isNull
                        // check runs.
                        Log.e(TAG, "appPayRequest=" + jsonObject.getString("appPayRequest"));
                        System.out.println("appPayRequest = " + jsonObject.getString("appPayRequest"));
                        if (jsonObject.isNull("appPayRequest")) {
                            return;
                        }
                        // 如果发起微信支付
                        if (mTypeTag == 1) {
                            payWX(jsonObject.getString("appPayRequest"));
                            // 如果发起支付宝支付
                        } else if (mTypeTag == 2) {
                            payAliPay(jsonObject.getString("appPayRequest"));
                            // 如果发起云闪付支付
                        } else if (mTypeTag == 3) {
                            // For cloud quick pay the appPayRequest string must itself be JSON
                            // with a "tn" field, which payCloudQuickPay extracts.
                            payCloudQuickPay(jsonObject.getString("appPayRequest"));
                            //支付宝小程序支付
                        }else if (mTypeTag == 4){
                            payAliPayMiniPro(jsonObject.getString("appPayRequest"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // 开始发送请求
            String url = "https://qr.chinaums.com/netpay-route-server/api/";   // 生产环境
            // Under ENV_TEST_ONE, WeChat is sent to the third test endpoint and every other pay
            // type to the first.
            if (mCurrentEnvironment == ENV_TEST_ONE) {
                url = "https://qr-test1.chinaums.com/netpay-route-server/api/";     // 测试环境1
                if (mTypeTag == TYPE_WEIXIN) {
                    // 微信支付使用测试环境3
                    url = "https://qr-test3.chinaums.com/netpay-route-server/api/";
                }
            } else if (mCurrentEnvironment == ENV_TEST_TWO) {
                url = "https://qr-test2.chinaums.com/netpay-route-server/api/";     // 测试环境2
            } else if (mCurrentEnvironment == ENV_TEST_THREE) {
                url = "https://qr-test3.chinaums.com/netpay-route-server/api/";     // 测试环境3
            } else if (mCurrentEnvironment == ENV_XDB) {
                // The branch below needs mTypeTag != 0, which is true for each TYPE_ constant, so
                // under ENV_NATIVE those types reach the direct-connect test endpoint; only a tag
                // of 0 can reach the branch after it.
                url = "https://qr-test1.chinaums.com/netpay-route-server/api/";
            } else if (mCurrentEnvironment == ENV_NATIVE && mTypeTag != 0) {
                // 可修改成本地的测试环境
                url = "https://mobl-test.chinaums.com/netpay-route-server/api/";     // 直连的测试环境
            } else if (mCurrentEnvironment != ENV_PRODUCT && mTypeTag == 0 && mCurrentEnvironment == ENV_NATIVE) {
                // 可修改成本地的测试环境
                url = "https://qr-test1.chinaums.com/netpay-route-server/api/";     // 测试环境1
            }
            // Runs after the chain and overrides it; under ENV_ALIPAY_UAT, pay types other than
            // Alipay match no branch and keep the production endpoint.
            if (mTypeTag == TYPE_ALIPAY && mCurrentEnvironment == ENV_ALIPAY_UAT) {
                // 可修改成本地的测试环境
                url = "https://qr-test5.chinaums.com/netpay-route-server/api/";
            }

            Log.d(TAG, "typetag:" + mTypeTag);
            // 发送请求并返回加密后的参数
            String entity = null;
            // An unrecognised mTypeTag leaves entity null, and the post is still made with it.
            if (mTypeTag == TYPE_WEIXIN) {
                divisionInfosArray = new JSONArray();
                entity = getWeiXinParams();   // 组织微信支付参数
            } else if (mTypeTag == TYPE_ALIPAY) {
                // The literal 4 is ENV_ALIPAY_UAT, so the sandbox body is used only together with
                // that endpoint.
                if(mCurrentEnvironment == 4){
                    entity = getAliPayUatParm();
                }else {
                    entity = getAliPayParm();   // 组织支付宝支付参数
                }
            } else if (mTypeTag == TYPE_CLOUD_QUICK_PAY) {
                entity = getCloudQuickPayParm();   // 组织云闪付支付参数
            } else if(mTypeTag == TYPE_ALIPAY_MINI_PROGRAM){
                entity = getAliMiniProgramPayParm(); //组织支付宝小程序支付参数
            }
            Log.d(TAG, "doInBackground, url = " + url);
            Log.d(TAG, "doInBackground, entity = " + entity);
            byte[] buf = httpPost(url, entity);
            // A null or empty body returns null, which onPostExecute ignores; otherwise the bytes
            // are decoded with the platform default charset.
            if (buf != null && buf.length != 0) {
                String content = new String(buf);
                Log.d(TAG, "doInBackground, content = " + content);
                return content;
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public static byte[] httpPost(String url, String entity) {
        return null;
    }
}
