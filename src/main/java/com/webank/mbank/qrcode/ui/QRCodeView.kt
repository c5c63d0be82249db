/*
 * Abstract scan view that stacks a full-size camera preview with a scan-box overlay aligned to it,
 * and turns preview frames into decode jobs. startScanAndShowRect starts the camera, registers
 * oneShotPreviewCallBack and shows the box. For each delivered frame, ambient brightness is
 * sampled at most every 150 ms, and a ProcessDataTask is launched unless one is still pending or
 * running. continueScan registers the callback again. Decoded points come back through
 * transformToViewCoordinates, which stores them for dispatchDraw and may trigger auto zoom.
 * stopScanAndHiddenRect hides the box, stops the camera and cancels the task.
 */
package com.webank.mbank.qrcode.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.webank.cfasdk.R
import com.webank.mbank.qrcode.camera.QRCodeListener
import com.webank.mbank.qrcode.camera.WeCameraManager
import com.webank.mbank.qrcode.util.BGAQRCodeUtil
import com.webank.mbank.qrcode.util.ProcessDataTask
import com.webank.mbank.qrcode.util.WeQrLogger

import camerakit.sdk.core.api.config.feature.CameraFacing
import camerakit.sdk.core.api.view.CameraListener
import camerakit.sdk.core.api.view.CameraView

/**
 * 二维码扫描、解析的总负责类
 */
abstract class QRCodeView(context: Context, val attributes: AttributeSet, defStyle: Int) : RelativeLayout(context, attributes, defStyle), CodeViewListener {
    private lateinit var mPaint: Paint
    private var mLastDist: Float = 0.toFloat()
    private var mLastAmbientBrightnessRecordTime: Long = System.currentTimeMillis()   // 上次记录环境光的时间
    /**
     * The check in handleAmbientBrightness uses a strict greater-than, so a frame exactly 150 ms
     * after the last sample does not trigger a new one.
     */
    private val AMBIENT_BRIGHTNESS_WAIT_SCAN_TIME = 150 // 环境光扫码150ms执行一次
    private var mLastTime: Long = 0
    private var previewFrameCount: Int = 0
    private var totalRecognitionTime: Long = 0
    private val oneShotPreviewCallBack = object : WeCameraManager.OneShotPreviewCallback {
        override fun previewFrame(data: ByteArray, previewWidth: Int, previewHeight: Int) {// 预览时该方法被一直回调
            WeQrLogger.d(TAG, "两次 onPreviewFrame 时间间隔=${System.currentTimeMillis() - mLastPreviewFrameTime}")
            mLastPreviewFrameTime = System.currentTimeMillis()
            handleAmbientBrightness(data, previewWidth, previewHeight)
            // 去解析条纹或者二维码
            if (mProcessDataTask != null && (mProcessDataTask?.status == AsyncTask.Status.PENDING || mProcessDataTask?.status == AsyncTask.Status.RUNNING)) {
                // The frame is dropped rather than queued, so this path runs at most one decode
                // task at a time.
                return
            }
            mProcessDataTask = ProcessDataTask(data, previewWidth, previewHeight, context, this@QRCodeView).perform()
            // previewFrameCount counts launched tasks, not frames received, because busy frames
            // return before this line.
            previewFrameCount++
            val time = System.currentTimeMillis() - mLastTime
            mLastTime = System.currentTimeMillis()
            WeQrLogger.d(TAG, "两次任务执行的时间间隔：$time")
            // The first interval is measured from mLastTime = 0 and is left out. With launches at
            // 1000, 1400 and 2000 ms, the total is 400 + 600 = 1000 at n = 3, and the average is
            // 1000 / 2 = 500.
            if (previewFrameCount >= 2) {
                totalRecognitionTime += time
            }
            if (previewFrameCount > 1) {
                WeQrLogger.i(TAG, "平均识别时间：" + (totalRecognitionTime / (previewFrameCount - 1)) + "，zom=" + totalRecognitionTime + "，n=" + previewFrameCount);
            }
        }
    }

    private val weCameraManager: WeCameraManager
    public var mProcessDataTask: ProcessDataTask? = null
    private var mLocationPoints: Array<PointF?>? = null
    private var qrCodeListener: QRCodeListener? = null
    private var mLastPreviewFrameTime: Long = 0

    lateinit var scanBoxView: ScanBoxView
        private set

    init {
        // 初始化 CameraPreview
        weCameraManager = WeCameraManager(this)
        val cameraView = CameraView(context!!)
        cameraView.id = R.id.camera_preview
        addView(cameraView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cameraView.setCameraListener(null as CameraListener?)
        // binding cameraManager and cameraView
        val cameraFacing = CameraFacing.BACK
        weCameraManager.initWeCamera(cameraFacing, cameraView, this.context!!)
        setCameraViewTouchListener(cameraView)

        // 初始化 ScanBoxView
        scanBoxView = ScanBoxView(context, attributes)
        // Layout params are read from the view's own attributes. They are then pinned to the
        // camera view's top and bottom, so the overlay covers the same vertical span as the
        // preview.
        val params = LayoutParams(context!!, attributes)
        params.addRule(RelativeLayout.ALIGN_TOP, cameraView.id)
        params.addRule(RelativeLayout.ALIGN_BOTTOM, cameraView.id)
        addView(scanBoxView, params)

        mPaint = Paint()
        // The paint takes the scan box corner colour and is used only for the location dots drawn
        // in dispatchDraw.
        mPaint.color = scanBoxView.getCornerColor()
        mPaint.style = Paint.Style.FILL

        // This call runs inside the base init, so a subclass's setupReader runs before that
        // subclass's own property initializers.
        setupReader()

        mLastDist = 1f
    }

    override fun getListener(): QRCodeListener? = qrCodeListener

    private fun cancelDataTask() {
        mProcessDataTask?.cancelTask()
        // Clearing the reference lets the next preview frame start a fresh task instead of being
        // skipped.
        mProcessDataTask = null
    }

    private fun handleAmbientBrightness(data: ByteArray, previewWidth: Int, previewHeight: Int) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mLastAmbientBrightnessRecordTime > AMBIENT_BRIGHTNESS_WAIT_SCAN_TIME) {
            mLastAmbientBrightnessRecordTime = currentTime
            val ambientBrightness = BGAQRCodeUtil.handleAmbientBrightness(data, previewWidth, previewHeight)
            qrCodeListener?.onCameraAmbientBrightnessChanged(ambientBrightness)
        }
    }

    /**
     * 设置缩放手势的触摸监听
     */
    private fun setCameraViewTouchListener(cameraView: CameraView) {
        cameraView.setOnTouchListener { view, motionEvent->
            if (motionEvent.pointerCount == 2) {
                // ACTION_MASK strips the pointer index, so POINTER_DOWN matches whichever second
                // finger lands. Only two-pointer events are handled.
                when (motionEvent.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_POINTER_DOWN -> {
                        mLastDist = BGAQRCodeUtil.calculateFingerSpacing(motionEvent)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val newDist = BGAQRCodeUtil.calculateFingerSpacing(motionEvent)
                        // Each MOVE zooms one step in the direction the spacing changed, not by
                        // how much. For spacing 200 → 230, one zoom-in step is made and 230
                        // becomes the new baseline.
                        if (newDist > mLastDist) {
                            // 表示两指放大
                            weCameraManager.zoomCamera(true)
                        } else if (newDist < mLastDist) {
                            // 表示两指缩小
                            weCameraManager.zoomCamera(false)
                        }
                        mLastDist = newDist
                    }
                }
            }

            // Returning true consumes every touch on the preview, including single-finger ones
            // that are otherwise ignored.
            true
        }
    }

    open fun changeToScanBarcodeStyle() {
        if (!scanBoxView.getIsBarcode()) {
            scanBoxView.setIsBarcode(true)
        }
    }

    open fun changeToScanQRCodeStyle() {
        if (scanBoxView.getIsBarcode()) {
            scanBoxView.setIsBarcode(false)
        }
    }

    /**
     * 关闭闪光灯
     */
    fun closeFlashlight() {
        weCameraManager.openFlashlight(false);
    }


    override fun continueScan() {
        weCameraManager.setOneShotPreviewCallback(oneShotPreviewCallBack)
    }

    /**
     * 解析本地图片二维码
     *
     * @param picturePath 要解析的二维码图片本地路径
     */
    open fun decodeQRCode(picturePath: String) {
        // The local-image task is stored in the same field, so frame callbacks are skipped while
        // it is pending or running.
        mProcessDataTask = ProcessDataTask(picturePath, this).perform()
    }

    /**
     * 解析 Bitmap 中的二维码
     */
    open fun decodeQRCode(bitmap: Bitmap?) {
        mProcessDataTask = ProcessDataTask(bitmap, this).perform()
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // Points are drawn once, then cleared. The delayed redraw after 2 s finds no points, so
        // the dots disappear unless newer points arrive first.
        if (isShowLocationPoint() && mLocationPoints != null) {
            // 将解析到的图像码位置的坐标点绘制出来，以作调试使用
            for (pointF in mLocationPoints!!) {
                if (pointF != null && canvas != null) {
                    canvas.drawCircle(pointF.x, pointF.y, 10f, mPaint)
                }
            }
            mLocationPoints = null
            postInvalidateDelayed(2000)
        }
    }

    protected abstract fun setupReader()

    open fun getIsScanBarcodeStyle(): Boolean {
        return scanBoxView.getIsBarcode()
    }

    override fun getScanBoxViewRectWidth(): Int = scanBoxView.getRectHeight()

    protected open fun isAutoZoom(): Boolean = scanBoxView.isAutoZoom()

    protected open fun isShowLocationPoint(): Boolean = scanBoxView.isShowLocationPoint()

    /**
     * 打开闪光灯
     */
    fun openFlashlight() {
        weCameraManager.openFlashlight(true)
    }

    fun setQRCodeListener(listener: QRCodeListener) {
        this.qrCodeListener = listener
    }

    /**
     * 显示扫描框
     */
    fun startScanAndShowRect() {
        // The camera is started before the callback is registered, and the box is shown last.
        weCameraManager.start()
        weCameraManager.setOneShotPreviewCallback(oneShotPreviewCallBack)
        scanBoxView.visibility = View.VISIBLE
    }

    /**
     * 关闭摄像头预览，并且隐藏扫描框
     */
    fun stopScanAndHiddenRect() {
        WeQrLogger.i(TAG, "stopSpotAndHiddenRect")
        // The box is hidden and the camera stopped before the task is cancelled, and the field is
        // cleared.
        scanBoxView.visibility = View.GONE
        weCameraManager.stop()
        cancelDataTask()
    }

    /**
     * 将扫描到的点的坐标转换到View中的坐标
     *
     * @param pointArr        扫描到的坐标点
     * @param scanBoxAreaRect 扫描区域
     * @param isNeedAutoZoom   是否需要自动缩放
     */
    protected open fun transformToViewCoordinates(pointArr: Array<PointF?>?, scanBoxAreaRect: Rect?, isNeedAutoZoom:Boolean) {
        // A null or empty array returns early and leaves any previously stored points in place.
        if (pointArr == null || pointArr!!.size == 0) {
            return
        }

        try {
            val previewSize = weCameraManager.previewWidth
            val previewViewSize = weCameraManager.previewHeight
            val statusBarHeight = BGAQRCodeUtil.getStatusBarHeight(context)
            val transformedPoints: Array<PointF?> = Array(pointArr.size) {
                // Every element is dereferenced with !!, so a null point throws and is handled by
                // the catch below.
                BGAQRCodeUtil.transform(pointArr!![it]!!.x, pointArr!![it]!!.y, previewSize.toFloat(), previewViewSize.toFloat(), false, statusBarHeight, scanBoxAreaRect, this@QRCodeView!!.width, this@QRCodeView!!.height, context)
            }
            mLocationPoints = transformedPoints;
            postInvalidate();

            if (isNeedAutoZoom) {
                weCameraManager.handleAutoZoom(transformedPoints);
            }
        } catch (e: Exception) {
            // On any failure, stored points are cleared so that dispatchDraw draws nothing, and
            // auto zoom is skipped for this result.
            mLocationPoints = null
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * Tag used for every log line written by this class.
         */
        const val TAG = "QRCodeView"
    }
}
