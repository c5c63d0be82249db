/*
 * Shows a consent screen for face verification, launches the WeBank face SDK and hands its outcome
 * back to the caller as an activity result. On creation it reads the scene, customer number and H5
 * flag from the launch intent, then asynchronously fetches the product code for that scene and the
 * contract name; tapping the contract opens PdfActivity. Tapping verify checks the consent toggle,
 * configures the SDK singleton, builds the input bundle and starts the SDK. The SDK's success
 * callback records that the guide was seen, maps the result to a result code and finishes.
 */
package com.webank.cfasdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.webank.cfasdk.R;
import com.webank.cfasdk.base.CfaSDKConfig;
import com.webank.cfasdk.components.TitleBar;
import com.webank.cfasdk.net.api.QueryConfigInfoApi;
import com.webank.cfasdk.net.api.QueryFaceContractApi;
import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.client.ApiClient;
import com.webank.cfasdk.net.error.ApiException;
import com.webank.cfasdk.net.model.QueryConfigInfoReq;
import com.webank.cfasdk.net.model.QueryConfigInfoRspData;
import com.webank.cfasdk.net.model.QueryFaceContractReq;
import com.webank.cfasdk.net.model.QueryFaceContractRspData;
import com.webank.cfasdk.utils.CookieUtil;
import com.webank.cfasdk.utils.LogUtil;
import com.webank.cfasdk.utils.PreferenceUtil;
import com.webank.cfasdk.utils.SystemUtil;
import com.webank.cfasdk.utils.ToastUtil2;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.CfaInputData;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;

import java.util.HashMap;

public class FaceEntryActivity extends BaseActivity2 {
    private TitleBar titleBar;
    private ToggleButton agreeToggle;
    private Button verifyButton;
    private TextView contractText;

    /**
     * Starts empty, so a contract tap before the contract query returns still opens PdfActivity,
     * with an empty name.
     */
    private String formName = "";
    private String scene;
    private String ccifNo;
    private String productCode;
    /**
     * Kept as the raw string extra; it is only forwarded inside the extInfo JSON.
     */
    private String isFromH5;

    /**
     * Builds the launch intent; the three extra keys must match the ones read back in initData.
     */
    public static Intent createIntent(Context context, String scene, String ccifNo, String isFromH5) {
        Intent intent = new Intent(context, FaceEntryActivity.class);
        intent.putExtra("KEY_SCENE", scene);
        intent.putExtra("CCIF_NO", ccifNo);
        intent.putExtra("IS_FROM_H5", isFromH5);
        return intent;
    }

    @Override
    protected void initData() {
        super.initData();
        scene = getIntent().getStringExtra("KEY_SCENE");
        ccifNo = getIntent().getStringExtra("CCIF_NO");
        isFromH5 = getIntent().getStringExtra("IS_FROM_H5");
        // Runs before initViews and loadData but completes asynchronously; productCode stays null
        // until its callback runs, which buildVerifyBundle tolerates.
        queryBizScene();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cfa_face_entry;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBar = findViewById(R.id.titleBar);
        agreeToggle = findViewById(R.id.toggleButton);
        verifyButton = findViewById(R.id.btn_goto_verify);
        contractText = findViewById(R.id.contract_text);

        titleBar.setTitle("人脸验证");
    }

    @Override
    protected void loadData() {
        super.loadData();
        QueryFaceContractReq req = new QueryFaceContractReq("F31");

        // The callback writes to contractText, which already exists because loadData runs after
        // initViews; a form name X is shown as 《X》.
        ApiClient.getInstance().request(new QueryFaceContractApi(req, this, new ResponseCallback<QueryFaceContractRspData>() {
            @Override
            public void onSuccess(QueryFaceContractRspData rspData) {
                formName = rspData.getFormName();
                contractText.setText(String.format("《%s》", formName));
            }
        }));
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Back leaves without calling setResult, so the caller receives the default canceled
        // result.
        titleBar.setOnBackClickListener(this::finish);
        verifyButton.setOnClickListener(this::onVerifyClick);
        contractText.setOnClickListener(this::onContractClick);
    }

    private void onVerifyClick(View view) {
        startFaceVerify();
    }

    private void onContractClick(View view) {
        PdfActivity.start(this, "F31", "F9", formName);
    }

    private void startFaceVerify() {
        // Verification is blocked until the agreement toggle is checked; otherwise the user only
        // sees a toast.
        if (!agreeToggle.isChecked()) {
            ToastUtil2.postToast(this, "请先勾选协议");
            return;
        }
        Bundle data = buildVerifyBundle();

        // The SDK config is a process-wide singleton, so it is set again right before each launch.
        configWbFaceSdk();

        try {
            // Only the success callback is supplied; the two other callback slots are passed as
            // null.
            WbFaceVerifySdk.getInstance().startWbFaceVerifySdk(this, data, this::onVerifySuccess, null, null);
        } catch (Exception e) {
            // Wraps the failure with a prefixed message but copies the original stack trace, so
            // the log points at the real throw site.
            Exception exception = new Exception("<刷脸异常> " + e.getMessage());
            exception.setStackTrace(e.getStackTrace());
            LogUtil.warn("FaceEntryActivity","刷脸SDK crash", exception);

            // Result code 500 marks a launch failure, the same code used when the SDK hands back a
            // null result.
            setResult(500, new Intent());
            finish();
        }
    }

    private void configWbFaceSdk() {
        WbFaceVerifyConfig.getInstance().setFacetypemode(WbFaceVerifyConfig.FACETYPEMODE.CFAWhite);
        WbFaceVerifyConfig.getInstance().setPlayErrorTipVoice(true);
        WbFaceVerifyConfig.getInstance().setCertVerify(true);
        WbFaceVerifyConfig.getInstance().setCert(CfaSDKConfig.get().getHttpsCertsStringArray());
    }

    private Bundle buildVerifyBundle() {
        // Defaults to true, so the SDK guide keeps showing until onVerifySuccess stores false
        // after the first returned verification.
        boolean shouldShowGuide = PreferenceUtil.getBoolean(this, "faceShowGuide", true);
        // Without a customer number extInfo is just the version string; with one it becomes a JSON
        // object of ccifNo, version 1.0.0 and isFromH5, in HashMap iteration order.
        String extInfo = "1.0.0";
        if (!TextUtils.isEmpty(ccifNo)) {
            HashMap<String, String> m = new HashMap<>();
            m.put("ccifNo", ccifNo);
            m.put("version", "1.0.0");
            m.put("isFromH5", isFromH5);
            extInfo = new Gson().toJson(m);
        }
        // The positional arguments mix fixed values with the current time string, the configured
        // WebankToken (passed twice), extInfo and the scene; their meaning is defined by the
        // CfaInputData constructor.
        CfaInputData inputData = new CfaInputData("uufEG6bNzSQxbY/rcrbl+c8iV24LIaIQt/dARtQOkZW0LpbnCGmLvVdajLcqnELpaT8MQ/n0u14ggN3Ip5C2I+lZMO+U6LDQRc3HoKudpeGstE0hUg0FfN9AyRvZ7/3o53tZZ52PdR4TwS/JXfE08b0VL40aLQaJItg2lsplwA5p5Ub7clQ1N6kZ8nKvFAv6kZaFiCn5SlM7L0IADwKhX3deDNrVT+2tnvbdQFqjEE0zXc7SAyowJLklBxof7mfE/9GNcsvJuMG4naTj66sTbShJ2AMw2qKI4IyAmjYT9y7n9P/2+rnfPCnpcoTx2E7GcwBOFgHd6YvNuLUGHS5VcA==",
                SystemUtil.getTimeString(),
                "USER_ID",
                "00000000000000000000000000000000",
                CfaSDKConfig.get().getWebankToken(),
                CfaSDKConfig.get().getWebankToken(),
                extInfo,
                scene,
                "",
                "",
                "150",
                "0.6",
                "0.25",
                "10",
                "-10",
                "10",
                "-10",
                "10",
                "-10");
        // Falls back to the default code if queryBizScene has not returned yet.
        inputData.setProductCode(productCode != null ? productCode : "860002");
        String baseUrl = CfaSDKConfig.get().getBaseUrl() + "csfc-mac/sdk/";

        // Both cookies are stored for the same path that is later passed as turingBaseUrl, and
        // both hold the same WebankToken value under different names.
        CookieUtil.saveCookie(baseUrl, new Pair<>("tlWebankToken", CfaSDKConfig.get().getWebankToken()));
        CookieUtil.saveCookie(baseUrl, new Pair<>("tlAuthToken", CfaSDKConfig.get().getWebankToken()));
        Bundle data = new Bundle();
        // The resource and upload endpoints are built from the same configured base URL as the
        // cookie path; the whole bundle is passed to startWbFaceVerifySdk.
        data.putSerializable("inputData", inputData);
        data.putString("resourceUrl", CfaSDKConfig.get().getBaseUrl() + "csfc-mac/sdkFaceLiving/queryLivingInfo");
        data.putString("uploadUrl", CfaSDKConfig.get().getBaseUrl() + "csfc-mac/sdkFaceLiving/uploadLivingDiff");
        data.putBoolean("isEnableLog", false);
        data.putBoolean("isShowGuide", shouldShowGuide);
        data.putBoolean("isMute", false);
        data.putBoolean("videoCheck", true);
        data.putBoolean("turingSdkCheck", true);
        data.putString("turingBaseUrl", baseUrl);
        return data;
    }

    private void queryBizScene() {
        // Looks up the FACE_BIZSCENE config entry for this scene; its paramName becomes the
        // product code.
        QueryConfigInfoReq req = new QueryConfigInfoReq("FACE_BIZSCENE", scene);
        ApiClient.getInstance().request(new QueryConfigInfoApi(req, this, new ResponseCallback<QueryConfigInfoRspData>() {
            @Override
            public void onSuccess(QueryConfigInfoRspData rspData) {
                // A missing body or blank paramName falls back to 860002, as does a request error
                // below, so once the request completes productCode is set either way.
                if (rspData == null || TextUtils.isEmpty(rspData.getParamName())) {
                    FaceEntryActivity.this.productCode = "860002";
                } else {
                    FaceEntryActivity.this.productCode = rspData.getParamName();
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                FaceEntryActivity.this.productCode = "860002";
            }
        }));
    }

    private void onVerifySuccess(WbFaceVerifyResult result) {
        // The guide flag is cleared only here, so a launch that throws or a result that never
        // arrives leaves the guide on for the next attempt.
        PreferenceUtil.putBoolean(this, "faceShowGuide", false);
        LogUtil.info("FaceEntryActivity","拉起刷脸sdk成功");
        handleVerifyResult(result);
        // Finishing after handleVerifyResult delivers whichever result code it set to the caller.
        finish();
    }

    /**
     * Maps the SDK result to an activity result: RESULT_OK (-1) with a faceId extra on success,
     * the SDK error code on failure, and 500 when the result is null; for example a user cancel
     * returns resultCode 21000 with an empty intent.
     */
    private void handleVerifyResult(WbFaceVerifyResult result) {
        Intent data = new Intent();
        if (result != null) {
            if (result.getError() == null) {
                LogUtil.info("FaceEntryActivity",
                        "获取成功, " +
                                "faceRateCode=" + result.getFaceRateCode() +
                                "; checkMsg=" + result.getCheckMsg() +
                                "; faceArea=" + result.getFaceArea() +
                                "; activeRate=" + result.getActiveRate() +
                                "; highFaceRate=" + result.getHighFaceRate() +
                                "; faceId=" + result.getFaceId(), null);
                data.putExtra("faceId", result.getFaceId());
                setResult(Activity.RESULT_OK, data);
            } else {
                WbFaceVerifyError error = result.getError();
                String detail = "; domain=" + error.getDomain() +
                                "; code=" + error.getCode() +
                                "; desc=" + error.getDesc() +
                                "; reason=" + error.getReason();
                // 用户主动取消刷脸
                if (error.getCode() == 21000) {
                    LogUtil.info("FaceModule.faceVerify()", "用户取消刷脸, " + detail, null);
                } else if (error.getCode() == 21004 ||
                        error.getCode() == 21005) {
                    // 未检测到人脸
                    LogUtil.info("FaceModule.faceVerify()", "未检测到人脸, " + detail, null);
                } else if (error.getCode() == 41000) {
                    // 网络异常
                    LogUtil.info("FaceModule.faceVerify()", "网络异常, " + detail, null);
                } else if (error.getCode() == 21006) {
                    // 多次在变光期间将人脸移出框外
                    LogUtil.info("FaceModule.faceVerify()", "多次在变光期间将人脸移出框外, " + detail, null);
                } else {
                    LogUtil.warn("FaceModule.faceVerify()", "刷脸其他失败, " + detail, null);
                }
                // Every failure branch differs only in its log text; all of them return the raw
                // error code, so callers tell failures apart by resultCode.
                setResult(error.getCode(), data);
            }
        } else {
            setResult(500, data);
            LogUtil.warn("FaceEntryActivity", "sdk返回结果为空", null);
        }
    }
}
