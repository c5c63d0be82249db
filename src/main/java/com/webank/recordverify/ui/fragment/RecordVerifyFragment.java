/*
 * Runs one recorded verification take. It reads prompt texts, two audio sources, a time limit and
 * a volume threshold from the "sdkConfig" argument, opens the front camera, and passes each
 * preview frame to a face detector and, on a single-thread executor, to the video recorder. The
 * order of events is: the preview starts, a short delay passes, then the first audio prompt plays.
 * When it completes, the second prompt plays and the tip pager moves to its second page. When the
 * second prompt completes, the record countdown starts and the finish button is enabled. While the
 * take runs, the detector calls back through setMode and reset to show face hints, and an
 * audio-level listener counts loud samples. Finishing either hands the recorded file to the upload
 * fragment or leaves through exitWithResult.
 */
package com.webank.recordverify.ui.fragment;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.youtu.liveness.YTFaceTracker;
import com.webank.cfasdk.R;
import com.webank.mbank.facelight.tools.cam.RotateSetting;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.recordverify.ui.PreviewOverlay;
import com.webank.recordverify.ui.RecordVerifyActivity;
import com.webank.recordverify.ui.component.CompletionCallback;
import com.webank.mbank.facelight.ui.widget.TitleBar;
import com.webank.recordverify.ui.component.ConfirmDialog;
import com.webank.recordverify.ui.component.HeadBorderView;
import com.webank.recordverify.ui.component.PreviewFrameLayout;
import com.webank.recordverify.ui.component.WbChronometer;

import lib.core.camera.api.CameraBuilder;
import lib.core.camera.api.CameraInstance;
import lib.core.camera.api.CameraListenerAdapter;
import lib.core.camera.api.config.CameraResult;
import lib.core.camera.api.config.mode.CameraFacing;
import lib.core.camera.api.config.mode.CropMode;
import lib.core.camera.api.config.selector.FlashModes;
import lib.core.camera.api.config.selector.MeterStrategy;
import lib.core.camera.api.error.CameraErrorListener;
import lib.core.camera.api.error.CameraException;
import lib.core.camera.api.error.PreviewFormat;
import lib.core.camera.api.device.CameraHandle;
import lib.core.camera.api.device.CameraSession;
import lib.core.camera.api.device.ResolutionSelector;
import lib.core.camera.api.device.legacy.CameraDevice;
import lib.core.camera.api.device.legacy.ParametersAdjuster;
import lib.core.camera.api.log.Logger;
import lib.core.camera.api.preview.ErrorCallback;
import lib.core.camera.api.preview.PreviewFrame;
import lib.core.camera.api.view.CameraView;
import lib.core.camera.api.view.CameraViewListener;
import app.core.sdk.listener.AudioLevelListener;
import lib.core.record.camera.FrameProcessor;
import lib.core.record.camera.ResultInfo;
import lib.core.record.camera.mode.FlashAuto;
import lib.core.record.camera.mode.FlashOff;
import lib.core.record.camera.mode.FocusAuto;
import lib.core.record.camera.mode.TorchAuto;
import lib.core.record.camera.mode.TorchOff;
import liveness.track.FaceDetector;
import lib.core.record.media.video.VideoRecorder;
import app.media.config.RecordConfig;
import velnedex.data.EventReporter;
import velnedex.data.FaceResult;
import velnedex.data.ReporterConfig;
import app.face.AnalyticsHolder;
import app.face.util.CountdownTimer;
import app.util.FlagHolder;
import sdk.record.core.FaceSession;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description : 录制视频
 */

public class RecordVerifyFragment extends BaseVerifyFragment implements PreviewOverlay, CompletionCallback {
    private static final String TAG = RecordVerifyFragment.class.getSimpleName();
    /**
     * Created with no explicit Looper, so it posts to the thread that constructs the fragment; it
     * is used only to delay tip-page refreshes by 100 ms.
     */
    private Handler handler = new Handler();
    //---配置参数----
    private String audioInfoPath;
    /**
     * Data source of the second audio prompt; that player starts only when the first prompt
     * completes.
     */
    private String readInfoPath;
    private String readTips;
    private String readInfo;
    private String readTipsPage2;
    private String confirmInfo;
    /**
     * A sample counts as speech only when its level is strictly greater than this value; onCreate
     * replaces an unset 0 with 10.
     */
    private int volumeThreshold;
    /**
     * One holder reused for every camera status: preview start sets code 0, camera errors set -1
     * or -2, and handleResult exits only on the negative codes.
     */
    private ResultInfo resultInfo = new ResultInfo();
    //------预览相关-----
    private CameraView cameraView;
    /**
     * Replaced in onOpened by the id of the device the camera library actually opened.
     */
    private int cameraId = 0;
    private int cameraFacing;
    private int cameraOrientation;
    /**
     * Set in onOpened and 0 until then; these sizes configure the face detector and the record
     * config, and go with every frame handed to the tracker and the recorder.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * A single worker keeps recordFrame calls in preview-frame order and off the camera callback
     * thread; onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    //-----录制相关------
    private VideoRecorder recorder;
    /**
     * Set by buildRecordParams and handed to the upload fragment under "recordFilePath".
     */
    private String recordFilePath;
    /**
     * Seconds allowed after the second prompt finishes; startRecordTimer multiplies it by 1000.
     */
    private long recordTimeoutSec;
    private CountdownTimer recordTimer;
    //----音频相关----
    private float playSpeed;
    /**
     * Gates handleFrame, so face tracking runs only after the first prompt has started; finishing
     * and retaking both clear it.
     */
    private boolean audioStarted;
    private MediaPlayer audioInfoPlayer;
    private MediaPlayer readInfoPlayer;
    private CountdownTimer audioPlayTimer;
    // 播放倍率
    private float playbackSpeed = 1.0f;
    /**
     * Cleared when the silence check finds no loud sample; setMode then shows the combined
     * no-voice-and-no-face hint instead of the detector's text.
     */
    private boolean voiceEnabled = true;
    //----业务相关----
    private FaceResult sdkConfig;
    private PreviewFrameLayout previewLayout;
    private HeadBorderView headBorderView;
    private View aboveCirclePreview;
    private View belowCirclePreview;
    private ViewFlipper tipFlipper;
    private Animation inAnimation, outAnimation;
    private TextView readTipsTv;
    private ImageView tipIndex;
    private ImageView infoIndex1;
    private ImageView infoIndex2;
    private TextView readInfoTv;
    private TextView confirmInfoTv;
    private RadioGroup playSpeedGroup;
    private WbChronometer timeChronometer;
    private RelativeLayout tipBg;
    private TextView tipTv;
    private TextView finishRecordTv;
    private TextView retryRecordTv;
    /**
     * Built once by showRetryDialog and reused; onStop dismisses it and drops the reference.
     */
    private ConfirmDialog retryDialog;
    //-----采集相关------
    private FaceDetector faceDetector;
    //读完台词标记
    private boolean readComplete;
    /**
     * Set by reset() and cleared by setMode(); the silence check uses it to choose between the
     * bare no-voice hint and the combined one.
     */
    private boolean faceOk;
    /**
     * Session singleton; this class sets its voice flag, reads its face and voice flags, and marks
     * it finished on exit.
     */
    private FaceSession faceVoiceResult;
    //音量相关
    private int volumeCounts;
    /**
     * Baseline for the 5-second silence check, set when the second prompt completes.
     */
    private long lastReadCompleteTime;
    /**
     * Makes the silence check run once per take; resetForRetake clears it.
     */
    private boolean noVoiceChecked;
    /**
     * Only resetForRetake sets it and nothing clears it again, so from the first retake onward
     * every freshly prepared first prompt starts itself.
     */
    private boolean readyToPlay;
    /**
     * The recorder calls this with audio levels once it is attached through setAudioLevelListener.
     * Every level is ignored until readComplete is set. Example: with a threshold of 10, a level
     * of 12.5 counts, sets voiceEnabled and adds one to volumeCounts.
     */
    private AudioLevelListener voiceListener = new AudioLevelListener() {
        @Override
        public void onAudioLevel(double level) {
            if (readComplete) {
                if (level > volumeThreshold) {
                    voiceEnabled = true;
                    volumeCounts++;
                    ThreadOperate.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A loud sample removes only the voice part of a visible hint: the
                            // bare no-voice text hides the tip, and the combined text drops to the
                            // no-face text.
                            if (tipBg.getVisibility() == View.VISIBLE) {
                                if (tipTv.getText().equals(getActivityString(R.string.wb_rv_no_voice))) {
                                    tipBg.setVisibility(View.GONE);
                                } else if (tipTv.getText().equals(getActivityString(R.string.wb_rv_no_voice_face))) {
                                    tipTv.setText(R.string.wb_rv_no_face);
                                }
                            }
                        }
                    });
                }
                // Runs on each level callback, so the decision happens at the first callback that
                // arrives more than 5000 ms after reading ended, and only once per take.
                if (System.currentTimeMillis() - lastReadCompleteTime > 5 * 1000 && !noVoiceChecked) {
                    noVoiceChecked = true;
                    // No loud sample by then counts as silence: voice is disabled and the hint is
                    // chosen by whether a face is currently accepted.
                    if (volumeCounts == 0) {
                        WLogger.w(TAG, "no voice in 5s!");
                        voiceEnabled = false;
                        ThreadOperate.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipBg.setVisibility(View.VISIBLE);
                                if (faceOk) {
                                    tipTv.setText(R.string.wb_rv_no_voice);
                                } else {
                                    tipTv.setText(R.string.wb_rv_no_voice_face);
                                }
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * Built in initCamera, started in onStart, and stopped, unregistered and released in onStop.
     */
    private CameraInstance weCamera;
    private CameraListenerAdapter cameraListener;
    /**
     * Attached again to every new out animation, because setOutAnimation(context, id) loads a
     * fresh Animation without listeners.
     */
    private Animation.AnimationListener animationListener;

    /**
     * Reads the config and creates the tracker and both players. Each failure path calls
     * exitWithResult, and the two inside the config branch also return.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WLogger.d(TAG, "onCreate");
        faceVoiceResult = FaceSession.getInstance();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // 获得录制页面所需的信息
            sdkConfig = bundle.getParcelable("sdkConfig");
            if (sdkConfig != null) {
                // Each configuration field is copied from the getter on its line; apart from the
                // volume default below, these are the only places the fields are assigned.
                playSpeed = sdkConfig.getConfidence();
                WLogger.d(TAG, "playSpeed=" + playSpeed);
                audioInfoPath = sdkConfig.getRecordId();
                readInfoPath = sdkConfig.getBizNo();
                recordTimeoutSec = sdkConfig.getTimestamp();
                readTips = sdkConfig.getVideoPath();
                readInfo = sdkConfig.getImagePath();
                confirmInfo = sdkConfig.getEncryptedBody();
                readTipsPage2 = sdkConfig.getTicket();
                volumeThreshold = sdkConfig.getStatus();
                // The tracker must exist before initDetector wraps it, so a load failure exits
                // here with "31002" before any player is created.
                if (!initYoutuTracker()) {
                    WLogger.e(TAG, "init youtu sdk failed!");
                    exitWithResult("31002", "init sdk error");
                    return;
                }
                // 0 means the threshold is unset; left at 0, any positive level would count as
                // speech, so 10 is used.
                if (volumeThreshold == 0) {
                    WLogger.w(TAG, "no set volume,use default value 10.");
                    volumeThreshold = 10;
                }
                // Also builds the second-prompt player at its end.
                initAudioPlayer();
            } else {
                exitWithResult("11000", "verifyFragment sdkConfig is null!");
                return;
            }
        } else {
            WLogger.e(TAG, "verifyFragment arguments is null!");
            exitWithResult("11000", "verifyFragment arguments null!");
        }
    }

    /**
     * Releases the detector, then shuts the executor down; ExecutorService.shutdown lets frame
     * writes already submitted finish but accepts no new ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WLogger.d(TAG, "onDestroy");
        if (faceDetector != null) {
            WLogger.d(TAG, "onDestroy release FaceDetect.");
            faceDetector.release();
        }
        executor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        WLogger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        WLogger.d(TAG, "onResume");
        // Registered in onResume, when getView() is already available.
        registerBackKey();
    }

    @Override
    public void onStart() {
        super.onStart();
        WLogger.d(TAG, "onStart");
        // Starts the camera built by initCamera; its onOpened and onPreviewStarted callbacks drive
        // the rest of the take.
        if (weCamera != null) {
            weCamera.start();
        }
    }

    /**
     * Releases and nulls both players and both timers here; only resetForRetake creates new
     * players afterwards, while the camera is stopped and released.
     */
    @Override
    public void onStop() {
        super.onStop();
        WLogger.d(TAG, "onStop");
        if (audioInfoPlayer != null) {
            audioInfoPlayer.stop();
            audioInfoPlayer.release();
            audioInfoPlayer = null;
        }
        if (readInfoPlayer != null) {
            readInfoPlayer.stop();
            readInfoPlayer.release();
            readInfoPlayer = null;
        }
        if (recorder != null) {
            recorder.stop();
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (audioPlayTimer != null) {
            audioPlayTimer.cancel();
            audioPlayTimer = null;
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
        if (weCamera != null) {
            // Clears the global error listener and logger before stopping, so no camera error is
            // reported during teardown.
            PreviewFormat.setErrorListener((CameraErrorListener) null);
            Logger.setLogger(null);
            weCamera.stop();
            // Unregistered before release, so onOpened and onPreviewStarted cannot run against a
            // released camera.
            weCamera.unregisterCameraListener(cameraListener);
            weCamera.release();
        }
        // Stops tracking and drops the detector's reference to this fragment as its overlay.
        faceDetector.setStopped(true);
        faceDetector.setView(null);
    }

    /**
     * Shared by the finish button and the record timeout. Example: 4 loud samples set the
     * session's voice flag; if the session also reports a face, the config and recorded file path
     * go to the upload fragment, otherwise the take exits with "31004".
     */
    private void finishRecordAndGoToUpload() {
        WLogger.d(TAG, "finishRecordAndGoToUpload");
        timeChronometer.stop();
        // Clearing both flags stops face tracking in handleFrame and speech counting in
        // voiceListener before the recorder stops.
        audioStarted = false;
        readComplete = false;
        recorder.stop();
        WLogger.d(TAG, "volumnCounts=" + volumeCounts);
        // Needs at least 4 loud samples; 3 or fewer leave the voice flag as it was.
        if (volumeCounts > 3) {
            WLogger.d(TAG, "set has voice true");
            faceVoiceResult.setVoice(true);
        }
        WLogger.d(TAG, "face=" + faceVoiceResult.hasFace() + ",voice=" + faceVoiceResult.hasVoice());
        if (faceVoiceResult.hasFace() && faceVoiceResult.hasVoice()) {
            // 有人脸且有声音时，带着录制文件进入上传页面
            Bundle bundle = new Bundle();
            bundle.putParcelable("sdkConfig", sdkConfig);
            bundle.putString("recordFilePath", recordFilePath);
            ((RecordVerifyActivity) getActivity()).replaceFragment(RecordVerifyActivity.FragmentType.UploadFragment, bundle);
        } else {
            exitWithResult("31004", "no face or no voice");
        }
    }

    private int getPreviewHeight() {
        return previewHeight;
    }

    private int getPreviewWidth() {
        return previewWidth;
    }


    /**
     * 配置录制信息
     *
     * @return {@link RecordConfig}
     */
    private RecordConfig buildRecordParams() {
        // The current millisecond count in the name gives each take, retakes included, its own
        // file: "result" + millis + ".mp4" inside the recorder's output directory.
        String filename = recorder.getOutputDir() + File.separator + "result" + System.currentTimeMillis() + ".mp4";
        RecordConfig recordConfig = new RecordConfig();
        recordConfig.setFileName(filename);
        recordConfig.setWidth(getPreviewWidth());
        recordConfig.setHeight(getPreviewHeight());
        // Remembered so finishRecordAndGoToUpload can pass the same file to the upload fragment.
        recordFilePath = filename;
        WLogger.d(TAG, "width=" + getPreviewWidth() + ",height=" + getPreviewHeight());
        return recordConfig;
    }

    /**
     * The root view must be focusable in touch mode and hold focus to get key events; reacting
     * only on ACTION_UP makes one back press exit once.
     */
    private void registerBackKey() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    exitWithResult("31000", "user back pressed!");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Views come first because the listeners use them, and the detector comes before the camera
     * because onOpened calls faceDetector.setPreviewSize.
     */
    private void initAll() {
        initView();
        initListeners();
        initDetector();
        initCamera(CameraFacing.FRONT);
        initRecorder();
    }

    private void initDetector() {
        // Wraps the tracker loaded in onCreate; setView makes this fragment the PreviewOverlay the
        // detector calls back through setMode, reset, setFrame and convertRect.
        faceDetector = new FaceDetector(faceTracker);
        faceDetector.setView(RecordVerifyFragment.this);
    }

    private void initListeners() {
        // 播放倍率切换
        playSpeedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen rate is applied to whichever prompt is playing now and kept in
                // playbackSpeed for the next player start.
                if (checkedId == R.id.wb_rv_play_normal) {
                    WLogger.d(TAG, "play speed normal");
                    playbackSpeed = 1.0f;
                    changePlaybackSpeed(playbackSpeed);
                } else if (checkedId == R.id.wb_rv_play_fast) {
                    WLogger.d(TAG, "play speed fast");
                    playbackSpeed = playSpeed;
                    changePlaybackSpeed(playbackSpeed);
                }
            }
        });

        // 点击完成，准备跳转到上传页面
        finishRecordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WLogger.d(TAG, "click finish record");
                // 1）结束录制计时器
                if (recordTimer != null) {
                    recordTimer.cancel();
                    recordTimer = null;
                }
                // 2）停止录制，准备跳转上传环节
                finishRecordAndGoToUpload();
            }
        });

        // 重录视频
        retryRecordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WLogger.d(TAG, "retry record");
                showRetryDialog();
            }
        });
        // 底部提示区域的触摸交给手势识别
        tipFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reads the static field when each touch arrives, so it uses the detector assigned
                // further down in this method.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // 添加动画效果
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wb_rv_right_to_left_in);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wb_rv_right_to_left_out);
        tipFlipper.setInAnimation(inAnimation);
        tipFlipper.setOutAnimation(outAnimation);
        tipFlipper.setAutoStart(false);
        if (tipFlipper.getDisplayedChild() != 0) {
            tipFlipper.setInAnimation(inAnimation);
            tipFlipper.setOutAnimation(outAnimation);
        }
        // Reads the displayed child 100 ms after an out animation starts and refreshes the tip
        // text and page dots from it.
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTipPage(tipFlipper.getDisplayedChild());
                    }
                }, 100);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // Only the out animation reports, so each page flip triggers a single updateTipPage.
        tipFlipper.getOutAnimation().setAnimationListener(animationListener);
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                WLogger.d(TAG, "onDown");
                // Returning true on down keeps the gesture detector receiving the rest of the
                // gesture, which it needs to report a fling.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
                WLogger.d(TAG, "onShowPress");

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                WLogger.d(TAG, "onSingleTapUp");
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                WLogger.d(TAG, "onScroll");
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                WLogger.d(TAG, "onLongPress");

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                WLogger.d(TAG, "onFling");
                // A horizontal movement of more than 120 px counts as a swipe. Example: from x=400
                // to x=250 gives -150, a left swipe to page 1; from 250 to 400 gives +150, a right
                // swipe back to page 0. Smaller moves do nothing.
                if (e2.getX() - e1.getX() < -120.0F) {
                    // 向左滑动，第二页
                    if (tipFlipper.getDisplayedChild() == 1) {
                        WLogger.d(TAG, "第二张不能向后划");
                    } else {
                        tipFlipper.setInAnimation(getActivity(), R.anim.wb_rv_right_to_left_in);
                        tipFlipper.setOutAnimation(getActivity(), R.anim.wb_rv_right_to_left_out);
                        tipFlipper.getOutAnimation().setAnimationListener(animationListener);
                        tipFlipper.showNext();
                    }
                } else if (e2.getX() - e1.getX() > 120.0F) {
                    // 向右滑动，第一页
                    if (tipFlipper.getDisplayedChild() == 0) {
                        WLogger.d(TAG, "第一张不能向前划");
                    } else {
                        tipFlipper.setInAnimation(getActivity(), R.anim.wb_rv_left_to_right_in);
                        tipFlipper.setOutAnimation(getActivity(), R.anim.wb_rv_left_to_right_out);
                        tipFlipper.getOutAnimation().setAnimationListener(animationListener);
                        tipFlipper.showPrevious();
                        // After going back, the right-to-left animations are restored so later
                        // automatic showNext calls slide in the usual direction.
                        tipFlipper.setInAnimation(getActivity(), R.anim.wb_rv_right_to_left_in);
                        tipFlipper.setOutAnimation(getActivity(), R.anim.wb_rv_right_to_left_out);
                        tipFlipper.getOutAnimation().setAnimationListener(animationListener);
                    }

                }
                // Every fling is consumed, including those too short to flip a page.
                return true;
            }
        });
    }

    /**
     * Creates the first-prompt player and, at the end, the second. A bad data source exits with
     * "31005" and returns before the second player is created.
     */
    private void initAudioPlayer() {
        WLogger.d(TAG, "init audioInfoPlayer");
        audioInfoPlayer = new MediaPlayer();
        try {
            audioInfoPlayer.setDataSource(audioInfoPath);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "audioInfoPlayer source error:" + e.getMessage());
            exitWithResult("31005", "audioInfoPlayer source error:" + e.getMessage());
            return;
        }
        audioInfoPlayer.prepareAsync();
        audioInfoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                WLogger.i(TAG, "audioInfoPlayer prepare!" + Thread.currentThread().getName());
                // On first creation readyToPlay is false, so preparing alone does not start
                // playback; the prompt is started by startAudioPlayDelayed once the camera preview
                // is running. resetForRetake sets readyToPlay to true so a re-recorded take starts as soon
                // as the new player is prepared.
                if (readyToPlay) {
                    audioStarted = true;
                    // Builds a record config only if the preview callback has not already set one
                    // on the recorder.
                    if (recorder.getRecordConfig() == null) {
                        recorder.setRecordConfig(buildRecordParams());
                    }
                    // 在此等待音频播放并通过音量判断是否可以录制
                    recorder.setAudioLevelListener(voiceListener);
                    applyPlaybackSpeed(mediaPlayer, playbackSpeed);
                    mediaPlayer.start();
                }
            }
        });
        audioInfoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Any playback error ends the whole take with "31005"; returning true marks the
                // error as handled, so the completion listener is not called.
                WLogger.e(TAG, "audioInfoPlayer error:" + i + "," + i1);
                exitWithResult("31005", "audioInfoPlayer error:" + i + "," + i1);
                return true;
            }
        });
        audioInfoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                WLogger.d(TAG, "audioInfoPlayer play end!");
                // The second prompt starts at the current rate as soon as the first one ends.
                applyPlaybackSpeed(readInfoPlayer, playbackSpeed);
                readInfoPlayer.start();
                // 一次音频播放完成后，切换UI到第二页
                if (tipFlipper.getDisplayedChild() == 1) {
                    WLogger.d(TAG, "已经是第二张，不需要动了");
                } else {
                    tipFlipper.setInAnimation(getActivity(), R.anim.wb_rv_right_to_left_in);
                    tipFlipper.setOutAnimation(getActivity(), R.anim.wb_rv_right_to_left_out);
                    tipFlipper.getOutAnimation().setAnimationListener(animationListener);
                    tipFlipper.showNext();
                }

            }
        });
        initReadPlayer();
    }

    /**
     * Same pattern for the prompt the user reads along with; its completion is what opens the
     * recording window.
     */
    private void initReadPlayer() {
        WLogger.d(TAG, "init readInfoPlayer");
        readInfoPlayer = new MediaPlayer();
        try {
            readInfoPlayer.setDataSource(readInfoPath);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "readInfoPlayer source error:" + e.getMessage());
            exitWithResult("31005", "readInfoPlayer source error:" + e.getMessage());
            return;
        }


        readInfoPlayer.prepareAsync();
        readInfoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                WLogger.d(TAG, "readInfoPlayer prepare!");
                // Once prepared, the chronometer gets its countdown value but stays invisible
                // until startRecordTimer shows it.
                initShowTime();
            }
        });
        readInfoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                WLogger.e(TAG, "readInfoPlayer error:" + i + "," + i1);
                exitWithResult("31005", "readInfoPlayer error:" + i + "," + i1);
                return true;
            }
        });
        readInfoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //读完之后，显示计时器，开始计时
                WLogger.d(TAG, "readInfoPlayer play end!");
                // Starts the countdown to the automatic finish; setting readComplete next turns on
                // speech counting in voiceListener.
                startRecordTimer();
                readComplete = true;
                // Baseline for voiceListener's silence check, which fires on the first level
                // callback more than 5000 ms after this.
                lastReadCompleteTime = System.currentTimeMillis();
                // 读完后，完成按钮变为可点击
                finishRecordTv.setEnabled(true);
                finishRecordTv.setBackgroundResource(R.drawable.wb_rv_finish_btn);
            }
        });
    }

    private void initRecorder() {
        // A shared recorder instance, initialised with the application context rather than the
        // activity.
        recorder = VideoRecorder.getInstance();
        recorder.init(getActivity().getApplicationContext());

    }

    /**
     * Shows the full time limit before recording starts; startRecordTimer makes it visible and
     * starts it.
     */
    private void initShowTime() {
        WLogger.i(TAG, "initShowTime：" + recordTimeoutSec);
        timeChronometer.setRemainingSeconds(recordTimeoutSec);
        timeChronometer.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the views and fills in the prompt texts; initListeners relies on every view being
     * bound first.
     */
    private void initView() {
        WLogger.d(TAG, "initView");
        headBorderView = findContentView(R.id.wbcf_live_preview_bottom);
        headBorderView.setWbRvPathListener(this);
        // The flag from FlagHolder turns on the border view's debug mode.
        if (FlagHolder.getInstance().getFlag()) {
            headBorderView.setDebug(true);
        }
        previewLayout = findContentView(R.id.wbcf_live_preview_layout);
        // Keeps the preview at 4:3.
        previewLayout.setAspectRatio(4.0 / 3.0);
        aboveCirclePreview = findContentView(R.id.wb_rv_above_circle_preview);
        belowCirclePreview = findContentView(R.id.wb_rv_below_circle_preview);

        readTipsTv = findContentView(R.id.wb_rv_read_tips_tv);
        readTipsTv.setText(readTips);
        tipIndex = findContentView(R.id.wb_rv_tip_index);

        tipFlipper = findContentView(R.id.wb_rv_tv_flipper);
        readInfoTv = findContentView(R.id.wb_rv_read_info_tv);
        readInfoTv.setText(readInfo);
        confirmInfoTv = findContentView(R.id.wb_rv_confirm_info_tv);
        confirmInfoTv.setText(confirmInfo);
        infoIndex1 = findContentView(R.id.wb_rv_info_index1);
        infoIndex2 = findContentView(R.id.wb_rv_info_index2);

        playSpeedGroup = findContentView(R.id.wb_rv_play_speed_rg);
        // 只有安卓6.0及以上才有播放调整功能
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            playSpeedGroup.setVisibility(View.GONE);
        timeChronometer = findContentView(R.id.wb_rv_time_tv);
        // 动态布局调整
        timeChronometer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // On every layout pass the circle's top follows the chronometer's bottom edge.
                headBorderView.setCircleTop(bottom);
            }
        });
        tipBg = findContentView(R.id.wb_rv_tip_bg);
        tipTv = findContentView(R.id.wb_rv_tip_tv);
        finishRecordTv = findContentView(R.id.wb_rv_finish_record_tv);
        // Stays disabled until the second prompt completes.
        finishRecordTv.setEnabled(false);
        retryRecordTv = findContentView(R.id.wb_rv_retry_record_tv);
        // The camera view comes from the layout; initCamera attaches the camera to it.
        cameraView = previewLayout.getPreviewView();
        // Clears any earlier status so only this take's camera results count.
        resultInfo.clear();
    }

    /**
     * Static and assigned in initListeners; the flipper's touch listener reads it.
     */
    public static GestureDetector gestureDetector;

    private YTFaceTracker faceTracker;

    /**
     * 从 assets 初始化优图Tracker模型
     */
    private boolean initYoutuTracker() {
        // Loads the tracker model from the app's assets. Returns false on any exception after
        // logging it and sending a "velnedex_model_init_failed" analytics event, so onCreate can
        // exit.
        WLogger.d(TAG, "initYoutuTracker");
        WLogger.i(TAG, "YT Detect version:" + YTFaceTracker.getVersion());
        YTFaceTracker.setLoggerLevel(2);
        YTFaceTracker.setLoggerListener(new YTFaceTracker.IYtLoggerListener() {
            @Override
            public void log(String level, String msg) {
                WLogger.d("robin------", "tag-tracker--" + msg);
            }
        });

        try {
            WLogger.d(TAG, "init from asset");
            // The model directory and the config file name are both looked up in the APK assets.
            faceTracker = new YTFaceTracker(getActivity().getAssets(), "models/face-tracker-v001", "yt_model_config.ini");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "initYoutu exception:" + e.toString());
            AnalyticsHolder.getInstance().trackEvent(getActivity(), "velnedex_model_init_failed",
                    "YTFaceTracker exception:" + e.toString(), null);


        }
        return false;
    }

    // 重录：重置状态并重新初始化音频
    private void resetForRetake() {
        // Puts the take back to its starting state and rebuilds both players. Because readyToPlay
        // is set to true first, the new first player starts on its own as soon as it is prepared,
        // without waiting for a preview callback.
        WLogger.i(TAG, "reset");
        // 重置状态位
        readyToPlay = true;
        audioStarted = false;
        readComplete = false;
        voiceEnabled = true;
        volumeCounts = 0;
        noVoiceChecked = false;
        // 隐藏提示信息框
        if (tipBg.getVisibility() == View.VISIBLE) {
            tipBg.setVisibility(View.GONE);
        }
        // The current recording is stopped before a new take begins; the retake is recorded once
        // the new first prompt is prepared and starts.
        recorder.stop();
        timeChronometer.stop();
        timeChronometer.setVisibility(View.INVISIBLE);
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        // Each player is stopped while playing and then released. initAudioPlayer then assigns
        // fresh players for both prompts either way.
        if (audioInfoPlayer != null) {
            if (audioInfoPlayer.isPlaying()) {
                audioInfoPlayer.stop();
            }
            audioInfoPlayer.release();
            audioInfoPlayer = null;
        }
        if (readInfoPlayer != null) {
            if (readInfoPlayer.isPlaying()) {
                readInfoPlayer.stop();
            }
            readInfoPlayer.release();
            readInfoPlayer = null;
        }
        // Returns the flipper to page 0; the page text and dots are also set directly below, so
        // page 0 shows at once.
        if (tipFlipper.getDisplayedChild() == 1) {
            tipFlipper.showPrevious();
        }
        readTipsTv.setText(readTips);
        tipIndex.setImageResource(R.mipmap.wb_rv_index1);
        infoIndex1.setImageResource(R.mipmap.wb_rv_checked);
        infoIndex2.setImageResource(R.mipmap.wb_rv_unchecked);
        finishRecordTv.setBackgroundResource(R.drawable.wb_rv_unfinish_btn);
        finishRecordTv.setEnabled(false);
        // New players start with the current playbackSpeed, since the prepared and completion
        // listeners apply it.
        initAudioPlayer();
    }


    /**
     * The dialog is created once, but its click listener is replaced on every call; "yes"
     * dismisses it and resets for a retake.
     */
    private void showRetryDialog() {
        if (retryDialog == null && getActivity() != null) {
            retryDialog = new ConfirmDialog(getActivity())
                    .setTipText(getActivityString(R.string.wb_rv_retry_tip))
                    .setYesText(getActivityString(R.string.wb_rv_re_record))
                    .setNoText(getActivityString(R.string.wb_rv_cancle));
            retryDialog.getWindow().setBackgroundDrawableResource(R.color.wb_rv_translucent_background);
        }
        retryDialog.setClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onNoClick() {
                if (retryDialog != null)
                    retryDialog.dismiss();
            }

            @Override
            public void onYesClick() {
                if (retryDialog != null)
                    retryDialog.dismiss();
                resetForRetake();
            }
        });
        // Not shown while the activity is finishing, since a dialog on a finishing activity can
        // fail to attach its window.
        if (getActivity() != null && !getActivity().isFinishing())
            retryDialog.show();
    }

    private void startAudioPlayDelayed() {
        // Delays the first prompt by 1300 ms after the preview starts; the 600 ms ticks do
        // nothing.
        audioPlayTimer = new CountdownTimer(1300, 600) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 开始播放音频，并监听音量
                WLogger.i(TAG, "startPlayAudioInfo");
                // onStop may have released and nulled the player during the delay, so it is
                // checked first.
                if (audioInfoPlayer != null) {
                    applyPlaybackSpeed(audioInfoPlayer, playbackSpeed);
                    audioInfoPlayer.start();
                    // Setting this also turns on face tracking for the following frames.
                    audioStarted = true;
                    recorder.setAudioLevelListener(voiceListener);
                    WLogger.i(TAG, "" + audioInfoPlayer.getCurrentPosition());
                }
            }
        }.start();
    }

    /**
     * Example: a limit of 30 s gives 30000 ms with ticks every 15000 ms that do nothing; when it
     * finishes, the take ends just as if finish had been pressed.
     */
    private void startRecordTimer() {
        // 准备进入录制环节，显示录制计时
        timeChronometer.setVisibility(View.VISIBLE);
        timeChronometer.start();
        long recordTimeout = recordTimeoutSec * 1000;
        WLogger.d(TAG, "recordTimeout=" + recordTimeout + "ms");
        recordTimer = new CountdownTimer(recordTimeout, recordTimeout / 2) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                WLogger.i(TAG, "record END!");
                finishRecordAndGoToUpload();
            }
        }.start();
    }

    // 适配第一页和第二页
    private void updateTipPage(int id) {
        // Only child indexes 0 and 1 update the views; any other index leaves them as they are.
        if (0 == id) {
            readTipsTv.setText(readTips);
            tipIndex.setImageResource(R.mipmap.wb_rv_index1);
            infoIndex1.setImageResource(R.mipmap.wb_rv_checked);
            infoIndex2.setImageResource(R.mipmap.wb_rv_unchecked);
        } else if (1 == id) {
            readTipsTv.setText(readTipsPage2);
            tipIndex.setImageResource(R.mipmap.wb_rv_index2);
            infoIndex1.setImageResource(R.mipmap.wb_rv_unchecked);
            infoIndex2.setImageResource(R.mipmap.wb_rv_checked);
        }
    }

    @Override
    public RectF getFrame() {
        // The overlay frame given to the detector is the head border's current rectangle.
        return headBorderView.getBorderRect();
    }

    @Override
    public void initContentView() {
        // Inflates the layout, sets up the title bar, then builds views, listeners, detector,
        // camera and recorder. The left title button exits with the same "31000" code as the back
        // key.
        WLogger.d(TAG, "setFragmentView");
        inflateContent(R.layout.wb_rv_fragment_record);
        // 设置标题
        setTitleText(getActivityString(R.string.wb_rv_title));
        // 设置左侧文字
        setLeftText(getActivityString(R.string.wb_rv_back));
        // 设置左侧点击监听
        setTitleBarClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick() {
                exitWithResult("31000", "user click titlebar back.");
            }

            @Override
            public void onRightClick() {

            }
        });
        initAll();
    }

    @Override
    public void onComplete() {
        // 按圆圈框的上下边界调整上下遮罩的位置
        RelativeLayout.LayoutParams abovelayoutParams = (RelativeLayout.LayoutParams) aboveCirclePreview.getLayoutParams();
        abovelayoutParams.setMargins(aboveCirclePreview.getLeft(), (int) (headBorderView.getBorderRect().top),
                aboveCirclePreview.getRight(), aboveCirclePreview.getBottom());
        aboveCirclePreview.setLayoutParams(abovelayoutParams);
        RelativeLayout.LayoutParams belowLayoutParams = (RelativeLayout.LayoutParams) belowCirclePreview.getLayoutParams();
        belowLayoutParams.setMargins(belowCirclePreview.getLeft(), (int) (headBorderView.getBorderRect().bottom),
                belowCirclePreview.getRight(), belowCirclePreview.getBottom());
        belowCirclePreview.setLayoutParams(belowLayoutParams);
    }


    /**
     * sdk传递参数使用方法
     *
     * @param sdkConfig 传入{@link FaceResult}
     * @return 返回{@link RecordVerifyFragment}
     */
    public static RecordVerifyFragment newInstance(FaceResult sdkConfig) {
        // Stores the config under the "sdkConfig" key that onCreate reads.
        RecordVerifyFragment fragment = new RecordVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sdkConfig", sdkConfig);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void updatePreviewSize() {
        // Called from onOpened on the camera callback thread, so the layout change is posted to
        // the UI thread.
        WLogger.e(TAG, "setPreviewSize" + Thread.currentThread().getName());
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.setPreviewSize(previewWidth, previewHeight);
            }
        });
    }


    /**
     * 修改正在播放的音频的倍率
     */
    private void changePlaybackSpeed(float playbackSpeed) {
        // The first prompt takes precedence; if neither is playing, the new rate is only kept for
        // the next start.
        WLogger.d(TAG, "checkPlayerAndChangeSpeed");
        if (audioInfoPlayer != null && audioInfoPlayer.isPlaying()) {
            applyPlaybackSpeed(audioInfoPlayer, playbackSpeed);
        } else if (readInfoPlayer != null && readInfoPlayer.isPlaying()) {
            applyPlaybackSpeed(readInfoPlayer, playbackSpeed);
        }
    }

    private  void applyPlaybackSpeed(MediaPlayer player, float playbackSpeed) {
        // Does nothing below API 23; a failure to apply the rate is logged and playback continues
        // at its old rate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WLogger.d(TAG, "changePlayerSpeed:" + playbackSpeed);
            try {
                PlaybackParams params = player.getPlaybackParams();
                params.setSpeed(playbackSpeed);
                player.setPlaybackParams(params);
            } catch (Exception e) {
                WLogger.e(TAG, "set speed failed!" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void initCamera(CameraFacing cameraFacing) {
        WLogger.d(TAG, "initCamera：" + cameraFacing);
        ErrorCallback previewCallback = new ErrorCallback() {

            @Override
            public void onPreviewFrame(final PreviewFrame frame) {
                // Tracking runs on the callback thread; the recorder write is queued on the
                // executor so it does not hold up the next frame.
                handleFrame(frame);

                // 在单线程中把预览帧写入录制器
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The closure keeps the frame, and the width and height are read when the
                        // task runs, not when it is queued.
                        recorder.recordFrame(frame.getData(),
                                getPreviewWidth(), getPreviewHeight());
                    }
                });
            }
        };
        WLogger.d(TAG, "初始化相机错误回调");
        CameraErrorListener errorListener = new CameraErrorListener() {
            @Override
            public void onError(CameraException exception) {
                // Codes 1, 11 and 21 become status -1 and code 3 becomes -2; both end the take
                // through handleResult. Any other code is only printed.
                switch (exception.getCode()) {
                    case 1:
                    case 11:
                    case 21:
                        reportError(-1, exception.getDescription());
                        break;
                    case 3:
                        reportError(-2, exception.getDescription());
                        break;
                    default:
                        exception.printStackTrace();
                        break;
                }
            }
        };

        WLogger.d(TAG, "初始化相机配置");
        // Clears any listener on the camera view before the builder attaches the view to the
        // camera.
        cameraView.setListener((CameraViewListener) null);

        weCamera = new CameraBuilder(getActivity().getApplicationContext())
                .setFacing(cameraFacing)
                .setView(cameraView)
                .setResolution(ResolutionSelector.create())
                .setFrameProcessor(FrameProcessor.DEFAULT)
                .setErrorListener(errorListener)
                .setCropMode(CropMode.CROP_CENTER)
                .setFlashModes(FlashModes.of(new FlashAuto(), new FlashOff()))
                .setTorchModes(FlashModes.of(new TorchAuto(), new TorchOff()))
                .setMeterStrategy(FlashModes.of(new FocusAuto(getActivity()),
                        MeterStrategy.defaultStrategy()))
                // 预览帧回调
                .setFrameCallback(previewCallback)
                .setParametersAdjuster(new ParametersAdjuster() {
                    @Override
                    public void adjust(Camera.Parameters parameters, CameraDevice cameraDevice) {
                        // Forces NV21 preview frames, the byte layout that both the tracker and
                        // the recorder receive with the preview width and height.
                        parameters.setPreviewFormat(ImageFormat.NV21);
                    }
                })
                .build();
        WLogger.d(TAG, "初始化并注册相机适配器");
        cameraListener = new CameraListenerAdapter() {
            @Override
            public void onOpened(CameraSession session, CameraHandle handle, CameraResult result) {
                super.onOpened(session, handle, result);
                WLogger.d(TAG, "cameraOpened ,previewSize=" + result.getPreviewSize().toString());
                // The negotiated preview size replaces the zero defaults and is passed to the
                // detector before any frame is tracked.
                previewWidth = result.getPreviewSize().getWidth();
                previewHeight = result.getPreviewSize().getHeight();
                faceDetector.setPreviewSize(previewWidth, previewHeight);


                CameraDevice device = (CameraDevice) handle;

                device.getCamera();
                cameraId = device.getCameraId();
                // Facing and orientation come from the platform's camera info for the id that was
                // actually opened, not from the requested facing.
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
                RecordVerifyFragment.this.cameraFacing = cameraInfo.facing;
                cameraOrientation = cameraInfo.orientation;
                WLogger.d(TAG, "cameraInfo.orientation =" + cameraInfo.orientation);
                setCameraDisplayOrientation(device.getCamera(), cameraOrientation);

                // RotateSetting computes its rotate value from the camera id and facing; here the
                // value is only logged.
                RotateSetting.calRotateTag(getActivity(), cameraId, cameraInfo.facing);
                int rotate = RotateSetting.getRotate();
                WLogger.d(TAG, "cameraOpened ,rotate=" + rotate);
                updatePreviewSize();
            }

            @Override
            public void onPreviewStarted(CameraSession session) {
                super.onPreviewStarted(session);
                WLogger.d(TAG, "cam already start preview");
                // Every preview start sets a new record config, so each camera start gets a new
                // output file name.
                recorder.setRecordConfig(buildRecordParams());
                ThreadOperate.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread so the countdown timer is created there.
                        startAudioPlayDelayed();
                    }
                });
                // Code 0 passes through handleResult without any action.
                resultInfo.setCode(0);
                resultInfo.setMessage("success");
                handleResult(resultInfo);
            }

            @Override
            public void onClosed() {
                super.onClosed();
                WLogger.d(TAG, "camera closed!");
            }
        };
        WLogger.d(TAG, " mWeCamera.registerCameraListener");
        weCamera.registerCameraListener(cameraListener);
    }

    /**
     * Changes the display orientation only on devices whose model string is "M5". Example: camera
     * orientation 270 with the screen at ROTATION_0 gives preview 270 and display 90; at
     * ROTATION_90 it gives preview 0 and display 0.
     */
    private void setCameraDisplayOrientation(android.hardware.Camera camera, int orientation) {

        // 仅对 M5 机型按屏幕旋转角度调整预览方向
        if (Build.MODEL.equals("M5")) {
            // get the rotation of the screen
            int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            int degree = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degree = 0;
                    break;
                case Surface.ROTATION_90:
                    degree = 90;
                    break;
                case Surface.ROTATION_180:
                    degree = 180;
                    break;
                case Surface.ROTATION_270:
                    degree = 270;
                    break;
            }
            int previewRotation = (orientation + degree) % 360;
            int displayRotation = (360 - previewRotation) % 360;
            camera.setDisplayOrientation(displayRotation);
        }
    }

    /**
     * 处理摄像头返回的结果
     *
     * @param resultInfo {@link ResultInfo}
     */
    public void handleResult(ResultInfo resultInfo) {
        // Does nothing once detached from the activity. Only codes -1 and -2 end the take, with
        // "31003" and the camera's message; any other code is ignored.
        if (getActivity() == null)
            return;
        final int code = resultInfo.getCode();
        switch (code) {
            case -2:
            case -1:
                WLogger.e(TAG, "open/preview failed," + resultInfo.getMessage());

                exitWithResult("31003", "open/preview failed," + resultInfo.getMessage());

                return;
            default:
                break;
        }
    }

    /**
     * Records the camera error in the shared status holder and routes it through handleResult,
     * which decides whether to exit.
     */
    private void reportError(int code, String desc) {
        resultInfo.setCode(code);
        resultInfo.setMessage(desc);
        WLogger.e(TAG, desc);
        handleResult(resultInfo);
    }

    /**
     * 音频开始播放后，把预览帧交给人脸检测
     *
     * @param previewFrame 预览帧
     */
    private void handleFrame(PreviewFrame previewFrame) {
        // Frames that arrive before the first prompt starts, or after finishing, are not tracked.
        if (audioStarted) {
            faceDetector.trackFrame(previewFrame.getData(), getPreviewWidth(), getPreviewHeight());
        }
    }

    // 所有的退出都统一处理释放资源的问题
    private void exitWithResult(String code, String msg) {
        // Pauses rather than releases the players (onStop releases them), stops the detector and
        // marks the session finished. The report's enabled flag carries hasFace and its debug flag
        // carries hasVoice; the code and message travel on an EventReporter, go to the session
        // callback if one is set, and then the activity finishes.
        if (audioInfoPlayer != null && audioInfoPlayer.isPlaying()) {
            audioInfoPlayer.pause();
        }
        if (readInfoPlayer != null && readInfoPlayer.isPlaying()) {
            readInfoPlayer.pause();
        }
        if (faceDetector != null) {
            faceDetector.setStopped(true);
        }
        FaceSession.getInstance().setFinished(true);
        // 组装结果并回调
        ReporterConfig reporterConfig = new ReporterConfig();
        reporterConfig.setVerbose(false);
        reporterConfig.setEnabled(faceVoiceResult.hasFace());
        reporterConfig.setDebug(faceVoiceResult.hasVoice());
        EventReporter reporter = new EventReporter();
        reporter.reportEvent(code);
        reporter.reportError(msg);
        reporterConfig.attachReporter(reporter);
        if (FaceSession.getInstance().getCallback() != null)
            FaceSession.getInstance().getCallback().report(reporterConfig);
        getActivity().finish();
    }


    @Override
    public void setMode(int resIdTextContent) {
        // The detector calls this when the face is not accepted; the given hint is shown unless
        // silence was already detected, in which case the combined hint is shown instead.
        faceOk = false;
        tipBg.setVisibility(View.VISIBLE);
        if (voiceEnabled) {
            tipTv.setText(resIdTextContent);
        } else {
            tipTv.setText(R.string.wb_rv_no_voice_face);
        }
    }

    @Override
    public void reset() {
        // The detector calls this when the face is accepted again; the tip hides only if it showed
        // the no-face text, and the combined hint is reduced to the no-voice one.
        faceOk = true;
        if (tipBg.getVisibility() == View.VISIBLE) {
            if (tipTv.getText().equals(getActivityString(R.string.wb_rv_no_face))) {
                tipBg.setVisibility(View.GONE);
            } else if (tipTv.getText().equals(getActivityString(R.string.wb_rv_no_voice_face))) {
                tipTv.setText(R.string.wb_rv_no_voice);
            }
        }
    }

    @Override
    public void setFrame(RectF frame) {
        // Passes the detector's rectangle to the border view.
        headBorderView.setOverlayRect(frame);
    }

    @Override
    public RectF convertRect(Rect cameraFaceRect) {
        // The layout maps a rectangle in camera frame coordinates into preview view coordinates.
        return previewLayout.mapToPreview(cameraFaceRect);
    }

}
