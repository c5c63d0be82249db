/*
 * Wraps a camera library instance for QR scanning; initWeCamera must run first, since every other
 * method calls through the nullable camera and does nothing until it exists. Frames are requested
 * through setOneShotPreviewCallback, which records each frame's size and passes the bytes on. Zoom
 * lives in the shared companion zoomScale and is changed by manual steps in zoomCamera or by a 600
 * ms animation that handleAutoZoom posts when the code's points are close together. stop halts the
 * camera and clears pending posts and the animation.
 */
package com.webank.mbank.qrcode.camera

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.util.Log
import com.webank.mbank.qrcode.camera.patch.BestPictureSizeSelector
import com.webank.mbank.qrcode.camera.patch.V1FpsSelector
import com.webank.mbank.qrcode.camera.patch.V1PatchFpsSelector
import com.webank.mbank.qrcode.ui.CodeViewListener
import com.webank.mbank.qrcode.util.WeQrLogger
import camerakit.sdk.core.api.CameraBuilder
import camerakit.sdk.core.api.CameraInstance
import camerakit.sdk.core.api.callback.Callbacks
import camerakit.sdk.core.api.config.CaptureRequest
import camerakit.sdk.core.api.config.feature.CameraFacing
import camerakit.sdk.core.api.config.feature.CropMode
import camerakit.sdk.core.api.config.selector.DisplayOrientation
import camerakit.sdk.core.api.config.selector.FlashModes
import camerakit.sdk.core.api.config.selector.MeterStrategy
import camerakit.sdk.core.api.format.PreviewFormat
import camerakit.sdk.core.api.log.Logger
import camerakit.sdk.core.api.preview.PreviewFrame
import camerakit.sdk.core.api.resolution.ResolutionSelector
import camerakit.sdk.core.api.view.CameraView
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt

/**
 * 封装相机库，主要提供
 * initWeCamera初始化
 * start 打开预览,stop停止预览
 * openFlashlight：手电筒开关
 * zoomCamera：调整相机焦距
 * setOneShotPreviewCallback:取帧识别二维码
 * handleAutoZoom：距离过近，自动聚焦
 */
class WeCameraManager(val codeViewListener: CodeViewListener) {

    /**
     * Null until initWeCamera builds it, so the ?. calls elsewhere silently skip work before then.
     */
    private var weCamera: CameraInstance? = null;
    /**
     * Width and height of the last frame delivered through setOneShotPreviewCallback, 0 before any
     * frame arrives.
     */
    var previewHeight = 0;
    var previewWidth = 0;
    /**
     * Created with no looper argument, so it posts to the looper of the constructing thread;
     * constructing it on a thread without a looper throws.
     */
    private val handle = Handler();

    private var mAutoZoomAnimator: ValueAnimator? = null;
    /**
     * Start time in milliseconds of the last auto-zoom animation, checked by the 1200 ms cooldown
     * in handleAutoZoom.
     */
    private var mLastAutoZoomTime: Long = 0;


    /**
     * 初始化CameraInstance
     * @param facing 选择前置还是后置摄像头
     * @param weCameraView 预览展示view
     * @param  context 上下文
     */

    fun initWeCamera(facing: CameraFacing, weCameraView: CameraView, context: Context) {

        WeQrLogger.i(TAG, "初始化相机")

        val logger = object : Logger.ConsoleLogger() {
            override fun log(
                level: Int,
                tag: String,
                t: Throwable,
                msg: String,
                vararg args: Any
            ) {
                Log.println(level, tag, java.lang.String.format(msg, *args));
                t.printStackTrace();
            }
        }

        // The initial zoom comes from the companion zoomScale, so a rebuilt camera resumes the
        // last zoom level.
        val cameraBuilder = CameraBuilder.newBuilder(context)
            .cropMode(CropMode.CROP_CENTER)
            .facing(facing)
            .previewFormat(PreviewFormat.DEFAULT)
            .resolutionSelector(ResolutionSelector.create())
            .fpsSelector(
                FlashModes.firstAvailable(
                    V1PatchFpsSelector(),
                    V1FpsSelector()
                )
            )
            .flashMode(FlashModes.off())
            .meterSelector(FlashModes.firstAvailable(MeterStrategy.standard()))
            .displayOrientationSelector(FlashModes.firstAvailable(DisplayOrientation.fromContext(context)))
            .pictureSizeSelector(BestPictureSizeSelector(context))
            .zoom(zoomScale);

        // Open errors are forwarded only when the listener supplies a QRCodeListener.
        weCamera = cameraBuilder.errorCallback(Callbacks.ErrorCallback { codeViewListener.getListener()?.onScanQRCodeOpenCameraError(it) })
            .cameraView(weCameraView)
            .build();
    }


    /**
     * 打开/关闭 手电筒
     */
    fun openFlashlight(open: Boolean) {
        weCamera?.updateConfig(
            CaptureRequest.CaptureRequestBuilder()
                .flashMode(if (open) FlashModes.torch() else FlashModes.off())
                .build()
        );
    }


    interface OneShotPreviewCallback {
        fun previewFrame(data: ByteArray, previewWidth: Int, previewHeight: Int)
    }


    /**
     * 设置回调一帧，用来识别二维码
     */

    fun setOneShotPreviewCallback(callback: OneShotPreviewCallback) {

        // Ignored when the camera or its preview source is missing; a null frame is dropped
        // without calling back.
        weCamera?.previewSource()?.let {
            it.addOneShotCallback(object : Callbacks.FrameCallback<PreviewFrame?> {
                override fun onAvailable(frame: PreviewFrame?) {
                    if (frame == null) return
                    previewWidth = frame.size().width;
                    previewHeight = frame.size().height;
                    Log.d(TAG, "setOneShotPreviewCallback: ======" + frame.frameInfo());
                    callback.previewFrame(frame.data(), frame.size().width, frame.size().height);
                }
            });

        }
    }

    fun start() {
        weCamera?.start()
    }

    fun stop() {
        weCamera?.stop()
        // Clears queued auto-zoom posts and cancels a running animation so zoom is not changed
        // after the camera stops.
        handle.removeCallbacksAndMessages(null);
        mAutoZoomAnimator?.cancel()
    }

    /**
     *  isZoomIn = true; 焦距放大，拉近相机焦点
     *  isZoomIn =false;焦距缩小，拉远相机焦点
     */
    fun zoomCamera(isZoomIn: Boolean) {

        // Steps by 0.005 and clamps to 0..1; for example 0.998 zoomed in becomes 1.003 and is
        // clamped to 1.0, while 0.003 zoomed out becomes -0.002 and is clamped to 0.
        if (isZoomIn) {
            if (zoomScale <= 1) {
                zoomScale += 0.005.toFloat();
            }
            if (zoomScale >= 1) {
                zoomScale = 1.0f;
            }
        } else {
            if (zoomScale <= 1) {
                zoomScale -= 0.005.toFloat();
            }
            if (zoomScale < 0) {
                zoomScale = 0f;
            }
        }
        WeQrLogger.i(TAG, "isZoomIn=$isZoomIn,zoomScale=$zoomScale");
        weCamera?.setZoom(zoomScale)
    }

    /**
     * 动画效果，焦距过近，自动聚焦

     */
    private fun startAutoZoom(oldZoom: Float, newZoom: Float) {
        WeQrLogger.d(TAG, "开始动画，oldZoom=" + oldZoom + ",newZoom=" + newZoom)
        mAutoZoomAnimator = ValueAnimator.ofFloat(oldZoom, newZoom)
        mAutoZoomAnimator?.addUpdateListener {
            // Each update writes the shared zoomScale as well as the camera, so later manual zoom
            // continues from the animated value.
            val zoom = it.animatedValue as Float
            zoomScale = zoom
            weCamera?.setZoom(zoom)
        }
        mAutoZoomAnimator?.setDuration(600)
        mAutoZoomAnimator?.setRepeatCount(0)
        mAutoZoomAnimator?.start()
        // Recorded at animation start, so with a 600 ms run the 1200 ms window leaves about 600 ms
        // after it ends.
        mLastAutoZoomTime = System.currentTimeMillis()

    }

    /**
     * 动画效果，焦距过近，自动聚焦
     * 根据两点之间的距离值决定是否动画聚焦
     * @param locationPoints，二维码关键位置信息
     */
    fun handleAutoZoom(locationPoints: Array<PointF?>) {

        // Skips when there are no points, an animation is running, or less than 1200 ms have
        // passed since the last one started.
        if (locationPoints.isEmpty()) return
        if (mAutoZoomAnimator?.isRunning == true) return
        if (System.currentTimeMillis() - mLastAutoZoomTime < 1200) {
            return
        }
        // Needs at least two non-null points; fewer throws here.
        val y0 = locationPoints[0]!!.y
        val x0 = locationPoints[0]!!.x
        val y3 = locationPoints[1]!!.y
        val x3 = locationPoints[1]!!.x
        val dx = abs(x0 - x3)
        val dy = abs(y0 - y3).toDouble()
        // Example: points (100,100) and (160,180) give dx 60, dy 80, distance 100; with a scan box
        // width of 480 the limit is 120, so zoom proceeds.
        val distance = sqrt(dx * dx + dy * dy)
        if (distance.toInt() > codeViewListener.getScanBoxViewRectWidth() / 4) {// 根据扫描框宽度做一个倍数
            return
        }
        // The target is capped at 1: from 0.9 the animation runs to 1.0, and at 1.0 it runs from 1
        // to 1.
        val zoomStep = 0.25f
        // Posted so the animator starts on the handler's thread, whichever thread calls this
        // method.
        handle.post(object : Runnable {
            override fun run() {
                startAutoZoom(zoomScale, min(1f, zoomStep + zoomScale))
            }

        })
    }

    companion object {
        const val TAG = "WeCameraManager"

        /**
         * Shared by every instance and kept across camera rebuilds; zoomCamera and the auto-zoom
         * cap keep it within 0..1.
         */
        var zoomScale = 0f
    }
}
