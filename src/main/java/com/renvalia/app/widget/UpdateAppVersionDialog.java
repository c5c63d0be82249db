/*
 * Offers an app update described by a JSON string, downloads the APK when the user confirms, and
 * passes the resulting path to a listener. The constructor parses the JSON into the URL, tip text
 * and force flag, then binds views and wires the buttons, so those fields must be set before
 * initView runs; onCreate only attaches the view and sizes the window. startDownloadAction swaps
 * the button row for the progress bar, checks storage and the URL, and starts a range download
 * through the shared HttpController. Its callbacks feed the bar and restore the buttons on
 * failure. In forced mode, cancel or back finishes the app through BaseApplication.
 */
package com.renvalia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.util.KLogUtil;
import com.renvalia.app.util.ToastUtil;
import com.renvalia.app.util.Util;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.core.MSHttpException;
import com.renvalia.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.renvalia.library.wrapper.retrofit.model.HttpTracker;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;
import com.renvalia.library.wrapper.retrofit.model.MSResponse;
import com.renvalia.library.wrapper.retrofit.util.MSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppVersionDialog extends Dialog {
    private LayoutInflater inf;
    private View view;

    private String apkUrl;
    private String updateText;
    /**
     * Handle of the running download, kept so a back press can cancel it; null until a download
     * starts.
     */
    private HttpTracker httpTracker;

    private Button btn_ok, btn_cancel;

    private Context mContext;
    private DownloadProgressBar downloadProgressBar;
    private LinearLayout function_btn_layout;
    /**
     * True when the JSON force_update is 1. Then the dialog cannot be cancelled by touch or back,
     * and leaving it finishes the app.
     */
    private boolean isAutoCheck = false;
    private TextView version_update_context;
    private View adjust_view_1;
    private View adjust_view_2;

    public interface DownloadResultListener {
        //下载APK后，下载结果回调
        void noticeInstallPath(String apkUrl);
    }
    private DownloadResultListener mListener;

    public UpdateAppVersionDialog(Context context, String versionUpdateStr, DownloadResultListener dListener) {
        super(context);
        this.mContext = context;
        this.mListener = dListener;
        getContext().setTheme(R.style.dialog_no_black);
        inf = LayoutInflater.from(context);
        view = inf.inflate(R.layout.widget_version_dailog, null);

        // Malformed JSON is logged and replaced by an empty object, so the opt calls below yield
        // an empty URL, an empty tip and force_update 0, which is an optional update with no link.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(versionUpdateStr);
        } catch (JSONException ex) {
            ex.printStackTrace();
            jsonObj = new JSONObject();
        }
        this.apkUrl = jsonObj.optString("apkUrl");
        this.updateText = jsonObj.optString("tip");
        int force_update = jsonObj.optInt("force_update");
        // Only exactly 1 forces the update; any other number or a missing key leaves it optional.
        this.isAutoCheck = (force_update == 1);
        // initView reads isAutoCheck and updateText, so it must follow the parsing above.
        initView();
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        // A 1080-pixel-wide display gives a dialog 918 pixels wide.
        params.width = (int) (display.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        getWindow().setAttributes(params);
    }

    private void initView() {
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        function_btn_layout = (LinearLayout) view.findViewById(R.id.function_btn_layout);
        downloadProgressBar = (DownloadProgressBar) view.findViewById(R.id.download_progressbar);
        version_update_context = (TextView) view.findViewById(R.id.version_update_context);
        adjust_view_1 = view.findViewById(R.id.adjust_view_1);
        adjust_view_2 = view.findViewById(R.id.adjust_view_2);
        // Forced mode shrinks the OK button to wrap its content and centres it, hides cancel, and
        // makes the two adjust views visible.
        if (isAutoCheck == true) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) btn_ok.getLayoutParams();
            ll.weight = 0;
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            ll.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            btn_ok.setLayoutParams(ll);

            btn_cancel.setVisibility(View.GONE);
            adjust_view_1.setVisibility(View.VISIBLE);
            adjust_view_2.setVisibility(View.VISIBLE);
        } else {
            // Optional mode still blocks outside touches but leaves back-key cancelling on.
            setCanceledOnTouchOutside(false);
            btn_cancel.setVisibility(View.VISIBLE);
            adjust_view_1.setVisibility(View.GONE);
            adjust_view_2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(updateText)) {
            version_update_context.setText(updateText);
            version_update_context.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout when there is no
            // tip.
            version_update_context.setVisibility(View.INVISIBLE);
        }
    }

    private void initListener() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadAction();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (isAutoCheck) {
                    BaseApplication.getMSApp().finish();
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first cancels any running download, then closes the dialog. In forced mode
        // it also finishes the app and consumes the event; otherwise the key still goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (MSUtil.checkObjNotNull(httpTracker)) {
                HttpController.INSTANCE.cancelRequest(httpTracker);
            }

            dismiss();
            if (isAutoCheck) {
                BaseApplication.getMSApp().finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startDownloadAction() {
        // The button row is hidden before the checks; each failure path below restores it and
        // hides the bar so the user can try again.
        function_btn_layout.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.VISIBLE);

        // With no SD card the dialog just closes after a toast, and nothing is downloaded.
        if (Util.checkSDExists()) {

            if (!Util.isExternalStorageEnough()) {
                Toast.makeText(mContext, "存储空间不足.", Toast.LENGTH_SHORT).show();
                function_btn_layout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                return;
            }

            function_btn_layout.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.VISIBLE);

            KLogUtil.i("apkUrl=", apkUrl);

            if (TextUtils.isEmpty(apkUrl)) {
                ToastUtil.makeText("无效的下载链接");
                function_btn_layout.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.GONE);
                return;
            }

            // A download already running for this URL is not restarted. The tap then leaves only
            // the progress bar showing, with no new callbacks attached and httpTracker unchanged.
            boolean isOn = HttpController.INSTANCE.checkIsDoing(apkUrl);
            if (isOn == false) {
                httpTracker = HttpController.INSTANCE.downloadFileByRange(apkUrl, new HttpProgressCallback() {

                    @Override
                    public void progress(long current, long total, boolean done) {
                        KLogUtil.i("current=", current + ", total=" + total);

                        // A known total gives a percentage: 3,000,000 of 12,000,000 bytes gives
                        // 25. A zero or unknown total falls back to the raw byte count, which the
                        // bar shows only while its progress stays 0.
                        if (total > 0) {
                            downloadProgressBar.setProgress((int) ((1.0 * current / total * 1.0) * 100));
                        } else {
                            downloadProgressBar.setCurrentSize(current);
                        }
                    }

                    @Override
                    public void onSuccess(MSBaseResponse responseObj, String apkUrl) {
                        // A null response is ignored, and the progress bar stays on screen.
                        if (MSUtil.checkObjNotNull(responseObj)) {

                            // Forced mode keeps the dialog up and brings back the buttons;
                            // optional mode closes it.
                            if (isAutoCheck) {
                                function_btn_layout.setVisibility(View.VISIBLE);
                                downloadProgressBar.setVisibility(View.GONE);
                            } else {
                                dismiss();
                            }

                            // The response data is cast to String and handed on as the install
                            // path; nothing is reported if no listener was given.
                            MSResponse response = (MSResponse) responseObj;
                            if(mListener != null) {
                                mListener.noticeInstallPath((String) response.data);
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable e) {
                        KLogUtil.e("e.getMessage()=", e.getMessage());
                        if (e instanceof MSHttpException) {

                            MSHttpException httpException = (MSHttpException) e;
                            if (httpException instanceof MSHttpException) {
                                // Code 1001 shows the cancel message; every other error, whether
                                // MSHttpException or not, shows the intercepted message.
                                if (((MSHttpException) e).getCode() == 1001) {
                                    Toast.makeText(mContext, mContext.getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, mContext.getString(R.string.download_intercepted), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.download_intercepted), Toast.LENGTH_SHORT).show();
                        }

                        // Any failure returns the dialog to its button state so the download can
                        // be started again.
                        function_btn_layout.setVisibility(View.VISIBLE);
                        downloadProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            ToastUtil.makeText("无 SDcard");
            dismiss();
        }
    }

}
