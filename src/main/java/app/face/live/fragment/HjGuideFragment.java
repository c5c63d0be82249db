/*
 * Guide page shown before live face detection: it inflates the guide layout, picks girl or boy
 * carousel images from config, and offers an end button that replaces it with the live-detection
 * fragment. Verification is ended as cancelled by the home key, watched between onResume and
 * onPause, and by the title bar's left button; a separate back-key listener is attached in
 * onResume. Both cancel paths build a failed result with code 21000 for the SDK's result listener,
 * if one is registered, and finish the activity. The left-button path also saves the silence flag
 * to shared preferences. An optional title-bar right button shows a lazily built guide dialog.
 */
package app.face.live.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import app.face.AnalyticsHolder;
import app.face.ui.dialog.HomeKeyWatcher;
import app.face.ui.dialog.PermissionConfirmDialog;

import com.webank.cfasdk.R;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;
import com.webank.mbank.facelight.ui.widget.ResizableImageView;
import com.webank.mbank.facelight.ui.widget.ResizableImageViewSmall;
import com.webank.mbank.facelight.ui.widget.TitleBar;
import com.webank.normal.tools.WLogger;

public class HjGuideFragment extends BaseFaceFragment {

    /**
     * Home-key callback holding the SDK and activity passed in at construction, so it works
     * without a reference to the fragment; a home press reports cancellation and finishes the
     * activity.
     */
    public static class HomeKeyListener implements HomeKeyWatcher.HomeKeyCallback {
        @Override
        public void onHomePressed() {
            WLogger.e("HjSexFragment", "onHomePressed");
            AnalyticsHolder.getInstance();
            AnalyticsHolder.service.trackCustomKVEvent(activity, "guidepage_exit_self", "点击home键返回", null);

            // The finished flag is set before any listener is notified; the result is only built
            // when a listener exists, but the activity is finished either way.
            verifySdk.setIsFinishedVerify(true);
            if (verifySdk.getWbFaceVerifyResultListener() != null) {
                WbFaceVerifyResult result = new WbFaceVerifyResult();
                result.setIsPass(false);
                // Reports whatever guide-finished flag the SDK holds at this moment, whereas the
                // left-button path first resets it to false.
                result.setIsFinishedGuide(verifySdk.isFinishedGuide());
                WbFaceVerifyError error = new WbFaceVerifyError();
                error.setDomain("WBFaceErrorDomainNativeProcess");
                // Same domain, code and description as the left-button exit; only the reason
                // string tells the two apart.
                error.setCode(21000);
                error.setDesc("用户取消");
                error.setReason("手机home键：引导页取消");
                result.setError(error);
                result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                verifySdk.getWbFaceVerifyResultListener().onFinish(result);
            }

            // Finishes the activity directly, without the preferences save that finishWithSilence
            // performs.
            activity.finish();
        }

        /**
         * A long press is only logged; verification continues.
         */
        @Override
        public void onHomeLongPressed() {
            WLogger.e("HjSexFragment", "onHomeLongPressed");
        }

        public WbFaceVerifySdk   verifySdk;
        public Activity          activity;

        public HomeKeyListener(WbFaceVerifySdk verifySdk, Activity activity) {
            this.verifySdk = verifySdk;
            this.activity = activity;
        }
    }
    
    /**
     * Saves the SDK's silence flag under WbLightSilenceMode in the WbLightFaceVerifyFile
     * preferences, then finishes the activity; when the fragment has no activity, neither step
     * happens.
     */
    public static void finishWithSilence(HjGuideFragment fragment) {
        if (fragment.getActivity() != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences.Editor editor = fragment.getActivity().getSharedPreferences("WbLightFaceVerifyFile", 0).edit();
            WLogger.d("HjSexFragment","保存的sp silence="+fragment.verifySdk.isSilence());
            editor.putBoolean("WbLightSilenceMode", fragment.verifySdk.isSilence());
            // commit writes synchronously, so the value is stored before finish runs.
            editor.commit();
            //结束
            fragment.getActivity().finish();
        }
    }

    @Override
    public void initView() {
	
        // The views looked up below come from this layout, so it is added before any findViewById.
        addLayout(R.layout.wb_face_light_face_guide_sex);
        this.titleBar.setTitle("人脸验证新手引导");

        (this.containerLayout.findViewById(R.id.wb_face_light_face_verify_guide_btn_end)).setOnClickListener(this);
        (this.endButton = (TextView) this.containerLayout.findViewById(R.id.wb_face_light_face_verify_guide_btn_end)).setVisibility(View.VISIBLE);
        // The end button, found twice by the same id above, has this fragment as its click
        // listener, and onClick uses it to start live detection.
        this.endButton.setClickable(true);
        this.guideImage1 = (ResizableImageView) this.containerLayout.findViewById(R.id.wb_face_guide1);
        this.guideImage2 = (ResizableImageViewSmall) this.containerLayout.findViewById(R.id.wb_face_guide2);
        this.guideImage3 = (ResizableImageViewSmall) this.containerLayout.findViewById(R.id.wb_face_guide3);
        
        // Each of the three carousel images switches between girl and boy artwork on the same
        // isGirl flag.
        if (WbFaceVerifyConfig.getInstance().isGirl()) {
            this.guideImage1.setImageResource(R.mipmap.wb_face_light_picture_carousel_girl_1);//图片替换
        } else {
            this.guideImage1.setImageResource(R.mipmap.wb_face_light_picture_carousel_boy_1);//图片替换
        }

        if (WbFaceVerifyConfig.getInstance().isGirl()) {
            this.guideImage2.setImageResource(R.mipmap.wb_face_light_picture_carousel_girl_2);//图片替换
        } else {
            this.guideImage2.setImageResource(R.mipmap.wb_face_light_picture_carousel_boy_2);//图片替换
        }

        if (WbFaceVerifyConfig.getInstance().isGirl()) {
            this.guideImage3.setImageResource(R.mipmap.wb_face_light_picture_carousel_girl_3);//图片替换
        } else {
            this.guideImage3.setImageResource(R.mipmap.wb_face_light_picture_carousel_boy_3);//图片替换
        }
        // The right title text appears only in HJNormal or CFB mode and only when the navigation
        // guide is enabled.
        if (WbFaceVerifyConfig.FACETYPEMODE.HJNormal == WbFaceVerifyConfig.getInstance().getFacetypemode() || WbFaceVerifyConfig.FACETYPEMODE.CFB == WbFaceVerifyConfig.getInstance().getFacetypemode()) {
            if (WbFaceVerifyConfig.getInstance().isShowHJNaviGuide()) {
                this.titleBar.setRightText("开户指引");
            }
        }

        TitleBar.ClickListener clickListener = new TitleBar.ClickListener() {

            @Override
            public void onRightClick() {
                // The dialog is built once and kept in guideDialog; later clicks reuse it, and
                // onDestroy dismisses and clears it.
                if (guideDialog == null) {
                    String tips = WbFaceVerifyConfig.getInstance().getHjGuideTips();
                    // Falls back to the bundled tip string when config gives null or empty text.
                    if (TextUtils.isEmpty(tips)) {
                        tips = getString(R.string.wb_face_light_guide_tip);
                    }

                    PermissionConfirmDialog dialog = new PermissionConfirmDialog(getActivity());
                    String title = getString(R.string.wb_face_light_guide);
                    dialog.title = title;
                    dialog.tip = tips;
                    dialog.yesText = getString(R.string.wb_face_light_guide_ok);
                    guideDialog = dialog;
                    guideDialog.getWindow().setBackgroundDrawableResource(R.color.wb_face_light_translucent_bg);
                    guideDialog.listener = new PermissionConfirmDialog.ConfirmDialogListener() {

                        // Rejection does nothing; only confirmation dismisses the dialog, which
                        // stays cached for reuse.
                        @Override
                        public void onPermissionRejected() {
                        }

                        @Override
                        public void onRequestConfirmed() {
                            if (guideDialog != null) {
                                guideDialog.dismiss();
                            }
                        }
                    };
                }
                guideDialog.show();
                // move accessibility focus to the dialog
                guideDialog.tipView.requestFocus();
                // setImportantForAccessibility needs API 16, hence the version check; focus and
                // the selection event are sent on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    guideDialog.tipView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                guideDialog.tipView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }

            @Override
            public void onLeftClick() {
                // analytics
                AnalyticsHolder.getInstance();
                AnalyticsHolder.service.trackCustomKVEvent(getActivity(), "guidepage_exit_self", "左上角返回", null);
                if (verifySdk.getWbFaceActionEventAnalysisListener() != null) {
                    verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("GuideBack", null);
                }

                // The guide flag is reset to false before the result is built, so on this path the
                // listener always sees the guide as unfinished.
                verifySdk.setIsFinishedGuide(false);
                verifySdk.setIsFinishedVerify(true);
                if (verifySdk.getWbFaceVerifyResultListener() != null) {
                    WbFaceVerifyResult result = new WbFaceVerifyResult();
                    result.setIsPass(false);
                    result.setIsFinishedGuide(verifySdk.isFinishedGuide());
                    WbFaceVerifyError error = new WbFaceVerifyError();
                    error.setDomain("WBFaceErrorDomainNativeProcess");
                    error.setCode(21000);
                    error.setDesc("用户取消");
                    error.setReason("左上角返回键：用户引导页取消");
                    result.setError(error);
                    result.setRiskId(WbFaceVerifySdk.getInstance().getRiskId());
                    verifySdk.getWbFaceVerifyResultListener().onFinish(result);
                }
                // Unlike the home-key path, this also saves the silence flag before finishing.
                finishWithSilence(HjGuideFragment.this);
            }
        };
        this.titleBar.setClickListener(clickListener);
    }

    @Override
    public void onClick(View view) {
        // The fragment's isFinishedGuide is set and copied to the SDK before the fragment switch.
        if (view.getId() == R.id.wb_face_light_face_verify_guide_btn_end) {
            isFinishedGuide = true;
            if (verifySdk.getWbFaceActionEventAnalysisListener() != null) {
                verifySdk.getWbFaceActionEventAnalysisListener().onActionDone("ClickDetect", null);
            }
            // An empty Bundle becomes the new fragment's arguments.
            Bundle bundle = new Bundle();
            //结束引导
            verifySdk.setIsFinishedGuide(isFinishedGuide);

            // The cast requires this fragment to be hosted by FaceVerifyActivity.
            FaceVerifyActivity activity = (FaceVerifyActivity) getActivity();
            FaceVerifyActivity.FragmentType type = FaceVerifyActivity.FragmentType.FaceLiveFragment;
            WLogger.d("FaceVerifyActivity", "replaceFragment");
            // The class comes from the activity's static fragment map and is built through its
            // no-argument constructor; if that fails, the stack trace is printed and the guide
            // stays on screen.
            Class<?> fragmentClass = FaceVerifyActivity.fragmentClasses.get(type);
            Fragment fragment;
            try {
                fragment = (Fragment) fragmentClass.newInstance();
                fragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // commitAllowingStateLoss lets the replacement proceed even after the activity has
            // saved its state, at the cost that the transaction may be lost on restore.
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.wb_face_light_fragment_container, fragment, "FaceLiveFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The watcher gets the application context, while the callback keeps the activity so that
        // it can finish it.
        this.verifySdk = WbFaceVerifySdk.getInstance();
        this.homeWatcher = new HomeKeyWatcher(getActivity().getApplicationContext());
        this.homeWatcher.homeKeyCallback = new HomeKeyListener(verifySdk, getActivity());
        // The receiver is created as an inner class of the watcher; startWatch in onResume and
        // stopWatch in onPause bound when it listens.
        this.homeWatcher.homeKeyReceiver = homeWatcher.new HomeKeyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so that a cached dialog does not outlive the fragment.
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    @Override
    public void onPause() {
        WLogger.d("HjSexFragment","onPause");
        super.onPause();
        if (this.homeWatcher != null) {
            this.homeWatcher.stopWatch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.homeWatcher != null) {
        	this.homeWatcher.startWatch();
        }
        // The root view takes focus so the key listener attached below receives key events; this
        // is redone on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new GuideBackKeyListener(this));
    }

    public PermissionConfirmDialog guideDialog;
    public TextView endButton;
    public ResizableImageView guideImage1;
    public ResizableImageViewSmall guideImage2;
    public ResizableImageViewSmall guideImage3;
    public HomeKeyWatcher homeWatcher;
    /**
     * Set to true only by the end button; the left-button path writes false straight to the SDK
     * instead.
     */
    public boolean isFinishedGuide = false;
    public WbFaceVerifySdk verifySdk;
}
