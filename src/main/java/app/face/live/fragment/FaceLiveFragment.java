/*
 * Runs the live verification page. onCreate wires the detect controller, sounds, the optional risk
 * SDK and the home key watcher; initView loads the models and builds the front camera, which
 * onResume starts once. The camera's start result goes through showResult to startFindFace, which
 * sets FINDFACE, starts recording if asked and starts the overall timeout. The controller then
 * drives the status and calls back through Page for tips, live steps and light frames.
 * onStatusChanged answers UPLOAD by stopping timers and recording, and answers OUTOFTIME with an
 * error. handleBestImg fills the upload request and hands over to the upload fragment through
 * uploadVideo; the exited flag stops any further hand-over or error once the page has left.
 */
package app.face.live.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.core.model.FaceDetectController;
import app.face.device.DeviceSizeSelector;
import app.face.permission.MediaManagerProvider;
import app.face.ui.dialog.HomeKeyWatcher;
import app.face.util.CountdownTimer;
import app.face.util.HomeKeyListener;
import app.face.util.RecordExecutor;
import app.face.SystemUtils;

import com.tencent.youtu.ytagreflectlivecheck.YTAGReflectLiveCheckInterface;
import com.tencent.youtu.ytagreflectlivecheck.jni.YTAGReflectLiveCheckJNIInterface;
import com.tencent.youtu.ytposedetect.data.YTActRefData;
import com.webank.cfasdk.R;
import com.webank.mbank.facelight.config.WbFaceVerifyConfig;
import com.webank.mbank.facelight.contants.WbFaceVerifyError;
import com.webank.mbank.facelight.contants.WbFaceVerifyResult;
import com.webank.mbank.facelight.contants.data.WbDetectData;
import com.webank.mbank.facelight.contants.types.ActType;
import com.webank.mbank.facelight.contants.types.LightState;
import com.webank.mbank.facelight.contants.types.LiveType;
import com.webank.mbank.facelight.contants.types.StatusType;
import com.webank.mbank.facelight.net.model.request.actlight.FlashReq;
import com.webank.mbank.facelight.process.FaceVerifyStatus;
import com.webank.mbank.facelight.tools.WbFaceVerifySdk;
import com.webank.mbank.facelight.ui.FaceVerifyActivity;
import com.webank.mbank.facelight.ui.widget.PreviewMask;
import com.webank.mbank.facelight.ui.widget.ReflectView;
import com.webank.mbank.record.VideoRecorder;
import com.webank.mbank.turingfacedefend.WBTuringDefenderSdk;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;
import com.webank.recordverify.ui.component.PreviewFrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import facekit.core.light.base.detect.PoseDetector;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import lib.core.camera.api.CameraBuilder;
import lib.core.camera.api.CameraInstance;
import lib.core.camera.api.config.mode.CameraFacing;
import lib.core.camera.api.config.mode.CropMode;

/**
 * The live page: front camera preview, face tracking per frame, the live checks the server chose,
 * the recordings, then the hand-over to the upload page (ResultDispatcher).
 */
public class FaceLiveFragment extends BaseFaceFragment implements FaceDetectController.Page,
        FaceVerifyStatus.StatusListener {
    private static final String TAG = "FaceLiveFragment";
    /**
     * Static and single-threaded, so encodings from every instance of the page run one at a time
     * in submit order.
     */
    private static final ExecutorService ENCODER = Executors.newSingleThreadExecutor();

    /** The camera's start result: 0 success, -1 open failed, -2 preview failed. */
    public static class VerifyResult {
        public int errorCode;
        public String errorMessage;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /** The beauty preview: frames go to GPUImage, which draws them filtered. */
    public static class BeautyHelper {
        public final Processor beautyProcessor;

        public BeautyHelper(GPUImage gpuImage) {
            beautyProcessor = new Processor(gpuImage);
        }

        public static class Processor {
            private final GPUImage gpuImage;

            Processor(GPUImage gpuImage) {
                this.gpuImage = gpuImage;
            }

            public void processFrame(byte[] nv21, int width, int height) {
                gpuImage.updatePreviewFrame(nv21, width, height);
            }
        }
    }

    public WbFaceVerifySdk verifySdk;
    public FaceVerifyStatus faceVerifyStatus;
    public FaceDetectController faceDetectController;
    public String activityTypes = "";
    public int lightState = LightState.STATE_WAIT;
    public int reflectState;
    public int previewWidth, previewHeight, cameraId, cameraFacing, cameraOrientation;
    public Camera camera;
    /**
     * Shared by notifyError: each report overwrites its code and message before it goes to
     * showResult.
     */
    public VerifyResult verifyResult = new VerifyResult();

    public PreviewFrameLayout previewFrameLayout;
    public PreviewMask previewMask;
    public ReflectView reflectView;
    public TextView tipText;
    public View silenceLayout, voiceLayout;

    public boolean tipVoiceEnabled = true;
    public long lastPlayTime;
    public long playDuration;
    public int lastSoundId;
    /**
     * soundIds maps a tip string to its loaded sound; soundDurations maps each sound id to a fixed
     * 1000 ms (see initSounds).
     */
    public Map<Integer, Integer> soundIds = new HashMap<>();
    public Map<Integer, Integer> soundDurations = new HashMap<>();
    private SoundPool soundPool;
    /**
     * Maps a raw sound resource to its SoundPool id; playVoice plays only resources found here.
     */
    private final Map<Integer, Integer> voices = new HashMap<>();

    public BeautyHelper beautyHelper;
    public ReflectHolder reflectHolder;
    public Object pendingCallback;
    public String errorDetail;

    public VideoRecorder recorder;
    public int bitRate = 600000, frameRate = 30, iFrameInterval = 1;
    public String videoPath;
    /**
     * Frames for the YT video; handleBestImg encodes only when this is non-null and non-empty.
     */
    public byte[][] videoDatas;
    public int encodedFrameCount;
    public boolean finished;
    public String outputPath;
    public boolean muteAudio = true;

    private CameraInstance weCamera;
    private CameraOpenedCallback cameraListener;
    private HomeKeyWatcher homeKeyWatcher;
    private CountdownTimer outOfTimeTimer;
    private CountdownTimer actTimer;
    /**
     * Set once the page hands over or leaves; from then on startFindFace, handleBestImg,
     * uploadVideo, showError and the timeout restart do nothing.
     */
    private boolean exited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifySdk = WbFaceVerifySdk.getInstance();
        // Stamped first so that any error result can report the page's start time.
        verifySdk.setFace_start_time(SystemUtils.currentTimestamp());
        activityTypes = verifySdk.getLiveSequences();
        // This fragment is the status listener, so every status change arrives in onStatusChanged;
        // the status must exist before the controller, which takes it.
        faceVerifyStatus = new FaceVerifyStatus(this);
        faceDetectController = new FaceDetectController(getActivity().getApplicationContext(), verifySdk,
                faceVerifyStatus, this);
        // The controller calls this after three frames in a row without a face during the live
        // check.
        faceDetectController.noFaceListener = new FaceLiveNoFaceListener(this);
        reflectHolder = new ReflectHolder(this);
        YTAGReflectLiveCheckJNIInterface.setLoggerListener(new ReflectLogListener(this));
        recorder = new VideoRecorder(null, true);
        // Both paths sit in the app's private files directory; videoPath is where finishRecording
        // keeps or deletes the YT recording.
        File dir = getActivity().getFilesDir();
        videoPath = new File(dir, "wbcf_yt_video.mp4").getAbsolutePath();
        outputPath = new File(dir, "wbcf_wb_video").getAbsolutePath();
        initSounds();
        // The risk SDK starts only when the configuration asks for it.
        if (verifySdk.isUseTuringSdk()) {
            WBTuringDefenderSdk turing = WBTuringDefenderSdk.getInstance(getActivity().getApplicationContext());
            turing.initTuring(new TuringRiskCallback(this), new FlowRiskCallback(this), new TuringExceptionCallback(this));
            turing.getRiskHelper().initPreview(getActivity().getApplicationContext());
        }
        // Watching starts in onResume and stops in onPause.
        homeKeyWatcher = new HomeKeyWatcher(getActivity());
        homeKeyWatcher.setHomeKeyListener(new HomeKeyListener(verifySdk, getActivity(), faceVerifyStatus));
    }

    @Override
    public void initView() {
        // A fixed title is used when none is configured.
        titleBar.setTitleOnly(TextUtils.isEmpty(verifySdk.getTitleTip()) ? "人脸验证" : verifySdk.getTitleTip());
        addLayout(R.layout.wb_face_light_face_live_layout);
        previewFrameLayout = containerLayout.findViewById(R.id.wb_face_light_preview);
        previewMask = containerLayout.findViewById(R.id.wb_face_light_preview_mask);
        reflectView = containerLayout.findViewById(R.id.wb_face_light_reflect);
        tipText = containerLayout.findViewById(R.id.wb_face_light_tip);
        TextView middleTip = containerLayout.findViewById(R.id.wb_face_light_middle_tip);
        middleTip.setText(verifySdk.getCameraPageMiddelTip());
        silenceLayout = containerLayout.findViewById(R.id.wb_face_light_silence);
        voiceLayout = containerLayout.findViewById(R.id.wb_face_light_voice);
        silenceLayout.setOnClickListener(new SilenceClickListener(this));
        voiceLayout.setOnClickListener(new VoiceClickListener(this));
        // Exactly one toggle shows: the silence toggle while sound is on, the voice toggle while
        // silenced.
        silenceLayout.setVisibility(verifySdk.isSilence() ? View.GONE : View.VISIBLE);
        voiceLayout.setVisibility(verifySdk.isSilence() ? View.VISIBLE : View.GONE);
        // With beauty on, a GPUImageView is added over the preview and frames are drawn through
        // BeautyHelper.
        if (WbFaceVerifyConfig.getInstance().isEnableFaceBeauty()) {
            GPUImageView gpuImageView = new GPUImageView(getActivity());
            previewFrameLayout.gpuImageView = gpuImageView;
            previewFrameLayout.addView(gpuImageView);
            beautyHelper = new BeautyHelper(gpuImageView.getGPUImage());
            previewFrameLayout.setOnTouchListener(new FilterTouchListener(this));
        }
        // Models must load before the camera is built; on failure the page ends with an error and
        // weCamera stays null, so onResume never starts a camera.
        if (!faceDetectController.initModel()) {
            showError(WbFaceVerifyError.WBFaceErrorDomainNativeProcess, WbFaceVerifyError.WBFaceErrorCodeInitModel,
                    "初始化模型失败", "model init failed");
            return;
        }
        // Front camera, center crop, size chosen by DeviceSizeSelector; each preview frame goes to
        // PreviewFrameListener.
        weCamera = new CameraBuilder(getActivity().getApplicationContext())
                .setFacing(CameraFacing.FRONT)
                .setView(previewFrameLayout.getPreviewView())
                .setResolution(new DeviceSizeSelector())
                .setErrorListener(new CameraErrorListener(this))
                .setCropMode(CropMode.CROP_CENTER)
                .setFrameCallback(new PreviewFrameListener(this))
                .setParametersAdjuster(new PreviewFormatConfigurer(this))
                .build();
        // Kept in a field so releaseCamera can unregister the same listener.
        cameraListener = new CameraOpenedCallback(this);
        weCamera.registerCameraListener(cameraListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so the back key reaches FaceLiveBackKeyListener.
        View root = getView();
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new FaceLiveBackKeyListener(this));
        homeKeyWatcher.startWatch();
        // The camera starts only from DEFAULT; after the first resume the status is PREVIEW or
        // later, so coming back to the page does not start it again.
        if (weCamera != null && faceVerifyStatus.curStatus == StatusType.DEFAULT) {
            faceVerifyStatus.setCurStatus(StatusType.PREVIEW);
            weCamera.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        homeKeyWatcher.stopWatch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void initSounds() {
        // At most one stream, so at most one prompt plays at a time.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        // Each row pairs a tip string with its voice prompt.
        int[][] tips = {
                {R.string.wb_face_light_tip_blink, R.raw.wbcf_blinking},
                {R.string.wb_face_light_tip_open_mouth, R.raw.wbcf_open_mouth},
                {R.string.wb_face_light_tip_shake_head, R.raw.wbcf_shake_head}};
        for (int[] tip : tips) {
            int soundId = soundPool.load(getActivity(), tip[1], 1);
            voices.put(tip[1], soundId);
            soundIds.put(tip[0], soundId);
            soundDurations.put(soundId, 1000);
        }
    }

    /** Plays an action's voice prompt unless the page is muted or silenced. */
    public static void playVoice(FaceLiveFragment f, int rawRes) {
        // Muted, silenced, or a resource that was never loaded: nothing plays.
        if (f.verifySdk.isMute() || f.verifySdk.isSilence() || !f.voices.containsKey(rawRes)) {
            return;
        }
        f.playSound(f.voices.get(rawRes));
    }

    public void playSound(int soundId) {
        if (soundPool != null) {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public void applySilence() {
        if (soundPool != null) {
            // Pauses every stream the pool is playing.
            soundPool.autoPause();
        }
    }

    /**
     * Routes a camera result through showResult: code 0 starts face finding, -1 reports an open
     * failure, anything else a preview failure.
     */
    public static void notifyError(FaceLiveFragment f, int code, String reason) {
        f.verifyResult.setErrorCode(code);
        f.verifyResult.setErrorMessage(reason);
        f.showResult(f.verifyResult);
    }

    /** The camera's start result: on success the page looks for a face; else it ends with 21001. */
    public void showResult(VerifyResult result) {
        if (result.errorCode == 0) {
            // Both branches post to the UI thread, so the result can be reported from any thread.
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startFindFace();
                }
            });
        } else {
            // Example: code -2 with message "x" gives the reason "preview failed,x".
            final String reason = (result.errorCode == -1 ? "open camera failed," : "preview failed,") + result.errorMessage;
            ThreadOperate.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError(WbFaceVerifyError.WBFaceErrorDomainNativeProcess,
                            WbFaceVerifyError.WBFaceErrorCodeCameraException, "打开相机失败", reason);
                }
            });
        }
    }

    private void startFindFace() {
        // Only from PREVIEW, so a repeated success report, or one after the page left, does
        // nothing.
        if (exited || faceVerifyStatus.curStatus != StatusType.PREVIEW) {
            return;
        }
        faceVerifyStatus.setCurStatus(StatusType.FINDFACE);
        tipText.setText(R.string.wb_face_light_tip_no_face);
        if (verifySdk.isUploadVideo()) {
            // Recording starts on the RecordExecutor thread, not the UI thread.
            RecordExecutor.executor.submit(new StartRecordRunnable(this));
        }
        startOutOfTimeTimer();
    }

    private void startOutOfTimeTimer() {
        // Runs for the configured total time; the one-second ticks do nothing.
        outOfTimeTimer = new CountdownTimer(verifySdk.getOutOfTime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Only statuses ordered before UPLOAD are moved to OUTOFTIME, so an upload in
                // progress keeps its status.
                if (faceVerifyStatus.curStatus < StatusType.UPLOAD) {
                    faceVerifyStatus.setCurStatus(StatusType.OUTOFTIME);
                }
            }
        }.start();
    }

    @Override
    public void onStatusChanged(int status) {
        // Other statuses need nothing here.
        if (status == StatusType.UPLOAD) {
            onUpload();
        } else if (status == StatusType.OUTOFTIME) {
            showError(WbFaceVerifyError.WBFaceErrorDomainNativeProcess, WbFaceVerifyError.WBFaceErrorCodeOutOfTime,
                    "验证超时", "out of time:" + verifySdk.getOutOfTime());
        }
    }

    @Override
    public void onTip(int tipRes) {
        // Tips are posted to the UI thread through ErrorTipTask, so the controller may send them
        // from any thread.
        ThreadOperate.runOnUiThread(new ErrorTipTask(this, tipRes));
    }

    @Override
    public void onLiveStep(int liveType, int actType) {
        // The previous action's timer is cancelled first, so at most one action timer runs.
        cancelActTimer();
        if (liveType == LiveType.ACT) {
            int tip;
            // Shake head and open mouth have their own timers; any other action type is treated as
            // a blink. Each timer gets 9000 ms in total with a 3000 ms interval.
            if (actType == ActType.SHAKE_HEAD) {
                tip = R.string.wb_face_light_tip_shake_head;
                actTimer = new ShakeHeadAction(this, 9000, 3000);
            } else if (actType == ActType.OPEN_MOUTH) {
                tip = R.string.wb_face_light_tip_open_mouth;
                actTimer = new OpenMouthTimer(this, 9000, 3000);
            } else {
                tip = R.string.wb_face_light_tip_blink;
                actTimer = new BlinkAction(this, 9000, 3000);
            }
            tipText.setText(tip);
            actTimer.start();
        } else if (liveType == LiveType.LIGHT) {
            tipText.setText(R.string.wb_face_light_tip_keep_still);
            changeLightState(LightState.STATE_WAIT);
            previewMask.setVisibility(View.VISIBLE);
            ThreadOperate.runOnUiThread(new ReflectStartTask(this));
        } else {
            tipText.setText(R.string.wb_face_light_tip_keep_still);
        }
    }

    @Override
    public void onReflectFrame(WbDetectData data) {
        // The frame and the first face's shape go to the reflect engine.
        YTAGReflectLiveCheckInterface.pushImageData(data.yuvData, data.yuvWidth, data.yuvHeight,
                data.faces[0].faceShape);
    }

    public void changeLightState(int state) {
        lightState = state;
    }

    public void setReflectState(int state) {
        reflectState = state;
    }

    /** Back to looking for a face after the face was lost in the live check. */
    public void clearState() {
        // The controller's counters and live state are reset first, then the reflect check is
        // cancelled and its view hidden.
        faceDetectController.clearState();
        YTAGReflectLiveCheckInterface.cancel();
        reflectView.setVisibility(View.GONE);
        // Each reset counts toward the limit: with a maximum of 3, the fourth reset (count 4) ends
        // the page with an error.
        verifySdk.addControlCount();
        if (verifySdk.getControlCount() > verifySdk.getMaxControl()) {
            showError(WbFaceVerifyError.WBFaceErrorDomainNativeProcess, WbFaceVerifyError.WBFaceErrorCodeOutOfControlNum,
                    "验证次数超过上限", "control count " + verifySdk.getControlCount());
        }
    }

    public void resetCamera() {
        // Clears the busy flag so the next preview frame is taken for tracking.
        faceDetectController.detecting = false;
    }

    /**
     * Cancels the action timer and starts the overall timeout again at full length, unless the
     * page has left.
     */
    public void resetTimers() {
        cancelActTimer();
        if (outOfTimeTimer != null) {
            outOfTimeTimer.cancel();
        }
        if (!exited) {
            startOutOfTimeTimer();
        }
    }

    private void cancelActTimer() {
        if (actTimer != null) {
            actTimer.cancel();
            actTimer = null;
        }
    }

    /** The live checks passed: stop recording, then find the best image from the engine's frames. */
    private void onUpload() {
        cancelActTimer();
        if (outOfTimeTimer != null) {
            outOfTimeTimer.cancel();
        }
        // With stopped set, frame results still in flight are dropped by FrameDetectCallback.
        faceDetectController.stopped = true;
        tipText.setText(R.string.wb_face_light_tip_verifying);
        if (verifySdk.isUploadVideo()) {
            RecordExecutor.executor.submit(new StopRecordRunnable(this));
        }
        // The engine's frames are passed on here; the best image comes back through handleBestImg.
        new VideoDatasListener(this).onReceiveVideoDatas(PoseDetector.getFrames());
    }

    /** The best image: none ends with 21003; else it goes into the upload request, then the YT video. */
    public static void handleBestImg(FaceLiveFragment f, YTActRefData data) {
        if (f.exited) {
            return;
        }
        if (data == null || data.best == null) {
            f.showError(WbFaceVerifyError.WBFaceErrorDomainNativeProcess, WbFaceVerifyError.WBFaceErrorCodeNoBestPic,
                    "未获取到最佳图片", "no best pic");
            return;
        }
        FlashReq req = new FlashReq();
        req.liveSequences = f.verifySdk.getLiveSequences();
        req.activityTypes = f.verifySdk.getActivityTypes();
        // The number of actions LiveChecker counted as passed.
        req.actionsPassed = f.faceDetectController.detector.actionsPassed;
        req.reflectData = f.reflectHolder.reflectData;
        // Base64 without line breaks, so the image stays one string in the request.
        req.bestImage = Base64.encodeToString(data.best.image, Base64.NO_WRAP);
        req.bestImageXys = data.best.xys;
        req.checksum = data.best.checksum;
        f.verifySdk.setFlashReq(req);
        // The video is encoded only when YT video recording is configured and frames exist; a
        // countdown of getEncodeOutOfTime, used as both length and interval, starts beside the
        // encoding.
        if (f.verifySdk.isRecordYTVideo() && f.videoDatas != null && f.videoDatas.length > 0) {
            ENCODER.submit(new VideoEncodeTask(f));
            new UploadCountDownTimer(f, f.verifySdk.getEncodeOutOfTime(), f.verifySdk.getEncodeOutOfTime()).start();
        } else {
            f.uploadVideo();
        }
    }

    public static WeMediaManager getMediaManager(FaceLiveFragment f) {
        Activity activity = f.getActivity();
        // null when the activity does not provide a media manager.
        return activity instanceof MediaManagerProvider ? ((MediaManagerProvider) activity).getMediaManager() : null;
    }

    public static boolean needsMirror(FaceLiveFragment f) {
        // Front camera frames are mirrored.
        return f.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static void setEncodeFinished(FaceLiveFragment f, boolean finished) {
        f.finished = finished;
    }

    public boolean isVideoValid(String path) {
        File file = new File(path);
        // Example: with a minimum of 10 frames, a non-empty file with 9 encoded frames is not
        // valid.
        return file.exists() && file.length() > 0 && encodedFrameCount >= verifySdk.getYtVideoValidFrames();
    }

    /** Ends the YT recording; keeps the file for the upload (if the muxer ever started), or deletes it. */
    public void finishRecording(boolean keep) {
        // A file whose muxer never started is never kept.
        keep = keep && recorder.muxerStarted;
        try {
            // The encoder is stopped and released before the muxer; MediaMuxer.stop throws if the
            // muxer never started, hence the check on muxerStarted.
            if (recorder.encoderStarted) {
                recorder.encoder.stop();
                recorder.encoder.release();
                recorder.encoderStarted = false;
            }
            if (recorder.muxer != null) {
                if (recorder.muxerStarted) {
                    recorder.muxer.stop();
                }
                recorder.muxer.release();
                recorder.muxer = null;
            }
        } catch (RuntimeException e) {
            WLogger.w(TAG, "finishRecording: " + e);
            keep = false;
        }
        // The path goes to the SDK only when YT video upload is configured; otherwise the file is
        // deleted.
        if (keep && verifySdk.isUploadYtVideo()) {
            verifySdk.setYtVideoPath(videoPath);
        } else {
            new File(videoPath).delete();
        }
    }

    /** Hands over to the upload page. */
    public void uploadVideo() {
        if (exited || getActivity() == null) {
            return;
        }
        // The camera is released before the upload only when the configuration asks for it.
        if (verifySdk.isCloseCameraBeforeUpload()) {
            releaseCamera();
        }
        Fragment fragment;
        try {
            // The upload fragment is created from the activity's fragment class registry; if that
            // fails, the page stays as it is.
            fragment = (Fragment) FaceVerifyActivity.fragmentClasses
                    .get(FaceVerifyActivity.FragmentType.FaceUploadFragment).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Set before the replace, so callbacks still pending afterwards (timers, the best image)
        // do nothing.
        exited = true;
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state.
        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.wb_face_light_fragment_container, fragment, "FaceUploadFragment")
                .commitAllowingStateLoss();
    }

    /** Ends the verification with an error result to the listener, then leaves. */
    public void showError(String domain, int code, String desc, String reason) {
        if (exited) {
            return;
        }
        WLogger.w(TAG, "showError " + code + " " + reason);
        // The status moves to ERROR and the verify is marked finished before the listener hears of
        // it; the end time is stamped now.
        faceVerifyStatus.setCurStatus(StatusType.ERROR);
        verifySdk.setIsFinishedVerify(true);
        // Without a listener the page still exits.
        if (verifySdk.getWbFaceVerifyResultListener() != null) {
            WbFaceVerifyResult result = new WbFaceVerifyResult();
            result.setIsPass(false);
            result.setIsFinishedGuide(verifySdk.isFinishedGuide());
            WbFaceVerifyError error = new WbFaceVerifyError();
            error.setDomain(domain);
            error.setCode(code);
            error.setDesc(desc);
            error.setReason(reason);
            result.setError(error);
            result.setFace_start_time(verifySdk.getFace_start_time());
            verifySdk.setFace_end_time(SystemUtils.currentTimestamp());
            result.setFace_end_time(verifySdk.getFace_end_time());
            result.setRiskId(verifySdk.getRiskId());
            verifySdk.getWbFaceVerifyResultListener().onFinish(result);
        }
        exitPage();
    }

    /** Leaves the verification: camera and timers off, the silence choice saved, the activity finished. */
    public void exitPage() {
        // Set first, so nothing triggered during release can report an error or hand over.
        exited = true;
        release();
        Activity activity = getActivity();
        if (activity != null) {
            // The silence choice is saved with a synchronous commit before the activity finishes.
            SharedPreferences.Editor editor = activity.getSharedPreferences("WbLightFaceVerifyFile",
                    Activity.MODE_PRIVATE).edit();
            editor.putBoolean("WbLightSilenceMode", verifySdk.isSilence());
            editor.commit();
            activity.finish();
        }
    }

    private void release() {
        cancelActTimer();
        if (outOfTimeTimer != null) {
            outOfTimeTimer.cancel();
        }
        // Frame results that arrive after this are dropped.
        faceDetectController.stopped = true;
        YTAGReflectLiveCheckInterface.cancel();
        PoseDetector.stop();
        releaseCamera();
        if (soundPool != null) {
            soundPool.release();
            // Cleared, so later playSound and applySilence calls do nothing.
            soundPool = null;
        }
    }

    private void releaseCamera() {
        if (weCamera != null) {
            weCamera.stop();
            weCamera.unregisterCameraListener(cameraListener);
            weCamera.release();
            // Cleared, so a later call (release after an upload that already closed the camera)
            // does nothing.
            weCamera = null;
        }
    }
}
