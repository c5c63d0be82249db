/*
 * Uploads a recorded verification video and reports the outcome to the session callback. onCreate
 * copies the config and file path from the arguments into an UploadParam. Once the view exists,
 * initContentView runs initViews, which starts the loading animations and then uploadRecord. Both
 * network callbacks first let the arc animation finish, then either pass the response to
 * handleUploadResponse or quit with a system error. Every exit goes through
 * finishWithEncryptedResult or quitVerify. These share the resultReported flag, so only the first
 * outcome is reported, the record directory is emptied and the activity is finished. The quit
 * button and the back key open a confirm dialog that quits with a give-up code.
 */
package com.webank.recordverify.ui.fragment;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.webank.cfasdk.R;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;
import com.webank.recordverify.net.UploadService;
import com.webank.recordverify.net.model.UploadParam;
import com.webank.recordverify.ui.component.ArcLoadingView;
import com.webank.recordverify.ui.component.ConfirmDialog;

import sdk.record.core.FaceSession;
import velnedex.data.EventReporter;
import velnedex.data.ReporterConfig;
import velnedex.data.FaceResult;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class UploadFragment extends BaseVerifyFragment {
    private static final String logTag = UploadFragment.class.getSimpleName();

    private ImageView loadingGif;
    private ArcLoadingView loadingView;
    private LinearLayout quitButton;
    private ConfirmDialog giveUpDialog;

    /**
     * This is the parent directory of the recorded file, and its whole content is deleted on
     * either exit. It stays null when the arguments are missing or incomplete.
     */
    private File recordDir;
    /**
     * Filled in onCreate and sent by uploadRecord, so onCreate must run before the view is built.
     */
    private UploadParam uploadParam = new UploadParam();
    /**
     * One-shot guard shared by both exit paths. For example, if the user confirms quitting and an
     * upload success arrives afterwards, the success is dropped and the callback sees only the
     * give-up report.
     */
    private boolean resultReported;

    /**
     * Success path. The encrypted result goes in as the reporter name with no event reporter
     * attached. The session call is skipped when
     * the session has no callback.
     */
    private void finishWithEncryptedResult(String encryptedResult) {
        WLogger.d(logTag, "finishWithResult");
        if (resultReported) {
            return;
        }
        resultReported = true;
        // Files are removed before the callback runs, so the recording is gone by the time the
        // result is delivered.
        deleteAllFiles(recordDir);
        FaceSession.getInstance().setFinished(true);
        ReporterConfig reporterConfig = new ReporterConfig();
        reporterConfig.setVerbose(true);
        reporterConfig.setEnabled(true);
        reporterConfig.setDebug(true);
        reporterConfig.setName(encryptedResult);
        reporterConfig.attachReporter(null);

        if (FaceSession.getInstance().getCallback() != null) {
            FaceSession.getInstance().getCallback().report(reporterConfig);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void initViews() {
        loadingView = (ArcLoadingView) findContentView(R.id.wb_rv_upload_loading_arc);
        loadingGif = (ImageView) findContentView(R.id.wb_rv_upload_gif);
        quitButton = (LinearLayout) findContentView(R.id.wb_rv_quitLl);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog("user pressed quit imgBtn in upload!");
            }
        });
        // This assumes the image in the upload layout has an Animatable drawable. Any other
        // drawable type throws ClassCastException here.
        Animatable animationDrawable = (Animatable) loadingGif.getDrawable();
        animationDrawable.start();

        loadingView.setRadius(76);
        loadingView.setBorder(7);
        loadingView.setColors("#ffffff", "#4c649a", "#dcdbdb");
        // The progress runs to 0.95 over 20000 ms. The network callbacks call animateToEnd for the
        // remainder once the request returns.
        loadingView.animateProgress(20000, 0.95f);
        // Starting the upload here ties it to view creation, after onCreate has filled
        // uploadParam.
        uploadRecord();
    }

    private void uploadRecord(){
        UploadService uploadService = new UploadService();
        // Both callbacks act only inside the AnimationEndListener, so the result is handled about
        // 2000 ms after the response arrives. onStart and onFinish do nothing.
        uploadService.uploadVideo(uploadParam, new WeReq.Callback<Map>() {
            @Override
            public void onFailed(WeReq req, final WeReq.ErrType errType, final int code, final String msg, IOException e) {
                loadingView.animateToEnd(2000, new ArcLoadingView.AnimationEndListener() {
                    @Override
                    public void onFinish() {
                        // The detail joins type, code and message with commas. For example, code
                        // 500 with message "timeout" gives "<errType>,500,timeout".
                        quitWithSystemError(String.valueOf(errType) + "," + code + "," + msg);
                    }
                });
            }

            @Override
            public void onStart(WeReq req) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(WeReq req, final Map data) {
                loadingView.animateToEnd(2000, new ArcLoadingView.AnimationEndListener() {
                    @Override
                    public void onFinish() {
                        handleUploadResponse(data);
                    }
                });
            }
        });
    }

    @Override
    public void initContentView() {
        inflateContent(R.layout.wb_rv_fragment_upload);
        setTitleOnly(getActivityString(R.string.wb_rv_title));
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The keys "sdkConfig" and "recordFilePath" must match what the caller put into the
            // arguments bundle.
            FaceResult sdkConfig = getArguments().getParcelable("sdkConfig");
            String recordFilePath = getArguments().getString("recordFilePath");
            if (sdkConfig == null || TextUtils.isEmpty(recordFilePath)) {
                WLogger.e(logTag, "UploadFragment config/path is null!");
                // After quitVerify returns early here, recordDir stays null, which is why
                // deleteAllFiles checks for null.
                quitVerify("11000", "UploadFragment config/path null!", null);
                return;
            }
            recordDir = new File(recordFilePath).getParentFile();
            uploadParam.setBizScene(sdkConfig.getSign());
            uploadParam.setDeviceId(sdkConfig.getSignature());
            uploadParam.setReqTime(sdkConfig.getErrorMsg());
            uploadParam.setVersion(sdkConfig.getExtra());
            uploadParam.setExtdata(sdkConfig.getVideoUrl());
            uploadParam.setVideo(new File(recordFilePath));
        } else {
            WLogger.e(logTag, "UploadFragment arguments is null!");
            quitVerify("11000", "UploadFragment arguments null!", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume. The view takes focus so the back key reaches the listener.
        registerBackKeyListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Status codes used in this fragment: 11000 for missing arguments, 31000 for a user give-up,
     * 41100 for a failed request and 41200 for a server response that is not a success.
     */
    private void quitWithSystemError(String errorDetail) {
        quitVerify("41100", errorDetail, null);
    }

    /**
     * The code is compared as text, so an Integer 0 and the String "0" both give "0" and succeed.
     * Any other text, such as "0.0" or "1", goes to the failure branch along with the raw response
     * map.
     */
    private void handleUploadResponse(Map data) {
        if (data != null) {
            if (data.get("code") != null) {
                String code = String.valueOf(data.get("code"));
                if (!TextUtils.isEmpty(code) && code.equals("0")) {
                    // A missing encryptContent becomes "" rather than the text "null".
                    String encryptedResult = String.valueOf(data.get("encryptContent") != null ? data.get("encryptContent") : "");
                    finishWithEncryptedResult(encryptedResult);
                } else {
                    String msg = String.valueOf(data.get("msg") != null ? data.get("msg") : "");
                    if (TextUtils.isEmpty(msg)) {
                        // An empty or missing msg is replaced so the reported reason is never
                        // blank.
                        msg = "msg is null";
                    }
                    quitVerify("41200", msg, data);
                }
            } else {
                quitVerify("41200", "RESPONSE CODE IS NULL!", data);
            }
        } else {
            quitVerify("41200", "RESPONSE IS NULL!", null);
        }
    }

    /**
     * Only one dialog exists at a time. While one is pending, further quit or back presses do
     * nothing, and the reason captured by the first call is the one reported.
     */
    private void showGiveUpDialog(final String reason) {
        if (giveUpDialog == null && getActivity() != null) {
            giveUpDialog = new ConfirmDialog(getActivity()).setTipText(getActivityString(R.string.wb_rv_giveup_verify_tips))
                    .setYesText(getActivityString(R.string.wb_rv_sure))
                    .setNoText(getActivityString(R.string.wb_rv_cancle));
            giveUpDialog.getWindow().setBackgroundDrawableResource(R.color.wb_rv_translucent_background);
            giveUpDialog.setClickListener(new ConfirmDialog.ClickListener() {
                @Override
                public void onYesClick() {
                    // Clearing the field lets a later call build a new dialog.
                    if (giveUpDialog != null) {
                        giveUpDialog.dismiss();
                        giveUpDialog = null;
                    }
                    quitVerify("31000", reason, null);
                }

                @Override
                public void onNoClick() {
                    giveUpDialog.dismiss();
                    giveUpDialog = null;
                }
            });
            // The dialog is shown only while the activity is still running.
            if (getActivity() != null && !getActivity().isFinishing()) {
                giveUpDialog.show();
            }
        }
    }

    private void registerBackKeyListener() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press asks for the dialog once.
                // Returning true consumes that release, so the activity does not act on the back
                // press itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            showGiveUpDialog("user back pressed in upload!");
                            return true;
                        }
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Failure and give-up path. Unlike the success path, it attaches an EventReporter carrying the
     * code, the reason and the optional response map, and it turns verbose off. The same guard
     * means a second call is ignored.
     */
    private void quitVerify(String code, String reason, Map params) {
        WLogger.d(logTag, "quitVerify");
        if (resultReported) {
            return;
        }
        resultReported = true;
        deleteAllFiles(recordDir);
        FaceSession.getInstance().setFinished(true);
        ReporterConfig reporterConfig = new ReporterConfig();
        reporterConfig.setVerbose(false);
        reporterConfig.setEnabled(true);
        reporterConfig.setDebug(true);
        EventReporter eventReporter = new EventReporter();
        eventReporter.reportEvent(code);
        eventReporter.reportError(reason);
        eventReporter.reportParams(params);
        reporterConfig.attachReporter(eventReporter);

        if (FaceSession.getInstance().getCallback() != null) {
            FaceSession.getInstance().getCallback().report(reporterConfig);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Deletes everything under root recursively but leaves root itself in place. For example, with
     * root/a.mp4 and root/sub/b, the contents of sub go first, then sub, then a.mp4.
     */
    private void deleteAllFiles(File root) {
        WLogger.d(logTag, "deleteAllFiles");
        // the record directory is unset when the arguments were missing
        if (root == null) {
            return;
        }
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        // File.delete reports failure by returning false, which is not checked.
                        // The catch covers only thrown exceptions such as SecurityException.
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (f.exists()) {
                        // For a plain file, listFiles returns null, so this recursive call does
                        // nothing before the delete.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    }
}
