/*
 * Runs a QR code scan screen that asks for camera access, starts the ZXingView scanner and reports
 * the outcome through CodeScanManager.listener before closing itself. Decoding results come back
 * through the QRCodeListener callbacks: a non-null result ends the screen, while a null result
 * from a gallery image gets one retry with a rescaled bitmap and otherwise shows a "no code found"
 * dialog. Permissions go through two steps: a DialogView prompt first, then a PermissionRequester
 * whose nested callback classes forward grant and deny events back into this activity. Both
 * requesters depend on the activity passing them onActivityResult and onRequestPermissionsResult.
 * Display options come from the shared ScanConfig and WeCameraManager.zoomScale, which are saved
 * into the instance state bundle and restored in onCreate.
 */
package com.webank.mbank.qrscan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.webank.cfasdk.R
import com.webank.mbank.permission_request.PermissionRequester
import com.webank.mbank.permission_request.PermissionRequester.PermissionCallback2
import com.webank.mbank.permission_request.PermissionRequester.TipCallback
import com.webank.mbank.qrcode.camera.QRCodeListener
import com.webank.mbank.qrcode.camera.WeCameraManager
import com.webank.mbank.qrcode.util.BGAQRCodeUtil
import com.webank.mbank.qrcode.util.PermissionUtil
import com.webank.mbank.qrcode.util.PermissionUtil.RequestPermissionCallback
import com.webank.mbank.qrcode.util.WeQrLogger
import com.webank.mbank.qrscan.DialogView.NegativeListener
import com.webank.mbank.qrscan.DialogView.PositiveListener
import com.webank.mbank.qrscan.util.DensityUtil
import com.webank.mbank.qrscan.util.GlideImageLoader
import com.webank.mbank.qrscan.util.ScanConfig
import com.webank.mbank.qrscan.util.SoundPlayer
import com.webank.mbank.zxing.ZXingView
import imagepicker.ImagePicker
import imagepicker.model.MediaItem
import java.security.AccessController

class QRScanActivity : AppCompatActivity(), QRCodeListener {
    private var denyDialog: DialogView? = null
    private var dialogView: DialogView? = null
    /**
     * Set to true whenever onActivityResult runs and never cleared. After that, onStart only
     * re-runs the camera permission flow if CAMERA is already granted.
     */
    private var isFormPhoto = false
    /**
     * Marks that the rescaled retry of the current gallery image has already run, so each picked
     * image gets at most one retry. It is cleared when a new image is picked or a result arrives.
     */
    private var isHasRetRecognize = false
    /**
     * Tracks the torch state toggled by rl_flash. It decides both the icon shown and whether the
     * flashlight is opened or closed next.
     */
    private var isOpenFlashLight = false
    private var isPayButtonVisible = false
    private var isPlaySound = false
    private var mSoundPoolUtil: SoundPlayer? = null
    private var permissionDialog: DialogView? = null
    /**
     * Both requesters stay null until their system request is started. The result forwarding
     * methods only call the ones that are non-null.
     */
    private var requestAlbumPermissionPermissionUtil: PermissionRequester? = null
    private var requestCameraPermissionsPermissionUtil: PermissionRequester? = null
    private var settingDialog: DialogView? = null
    /**
     * Bound in onCreate; touching it before findViewById has run would throw.
     */
    private lateinit var zxing: ZXingView
    private var topRightButtonText = ""
    private var isTopRightButtonVisible = true
    private val TAG = "QRScanActivity"
    private val REQUEST_CODE_CHOOSE: Int = 23

    /**
     * Path of the last image picked from the gallery. It stays empty for camera scans, and
     * onScanQRCodeSuccess uses that emptiness to decide whether a retry is possible.
     */
    private var picturePath: String = ""

    /**
     * Adapts PermissionRequester's PermissionCallback2 events for the storage request onto this
     * activity's storage methods. Both tip hooks forward the TipCallback and then report true.
     */
    class RequestAlbumPermissionPermissionCallback(private val mContext: QRScanActivity) : PermissionCallback2 {
        override fun permissionDenyed(permissions: Array<String>?, grantResults: IntArray?): Boolean {
            return this.mContext.storagePermissionDeny(permissions, grantResults)
        }

        override fun permissionGranted(permissions: Array<String>?) {
            this.mContext.requestAlbumPermission()
        }

        /**
         * storagePermissionDenyNeedTip calls proceed() immediately, so no extra tip is shown for
         * storage.
         */
        override fun shouldTipUser(permissions: Array<String>?, grantResults: IntArray?, callback: TipCallback): Boolean {
            this.mContext.storagePermissionDenyNeedTip(permissions, grantResults, callback)
            return true
        }

        override fun shouldToSetting(permissions: Array<String>?, grantResults: IntArray?, callback: TipCallback): Boolean {
            this.mContext.storagePermissionDenyToSetting(permissions, grantResults, callback)
            return true
        }
    }

    /**
     * Camera counterpart of the storage adapter. A grant starts scanning, a denial closes the
     * screen, and the tip hook proceeds at once.
     */
    class RequestCameraPermissionsPermissionCallback(private val mContext: QRScanActivity) : PermissionCallback2 {
        override fun permissionDenyed(permissions: Array<String>?, grantResults: IntArray?): Boolean {
            return this.mContext.cameraPermissionDeny(permissions, grantResults)
        }

        override fun permissionGranted(permissions: Array<String>?) {
            this.mContext.requestCameraPermissions()
        }

        override fun shouldTipUser(permissions: Array<String>?, grantResults: IntArray?, callback: TipCallback): Boolean {
            return this.mContext.cameraPermissionTip(callback)
        }

        /**
         * The TipCallback is not passed on here. cameraShouldToSettings shows its own dialog,
         * which can send the user to the app settings page.
         */
        override fun shouldToSetting(permissions: Array<String>?, grantResults: IntArray?, callback: TipCallback): Boolean {
            return this.mContext.cameraShouldToSettings()
        }
    }

    fun cameraPermissionDeny(permissions: Array<out String>?, grantResults: IntArray?): Boolean {
        WeQrLogger.e(TAG, "相机权限被拒绝了")
        // Scanning cannot continue without the camera, so a denial tells the listener and closes
        // the activity.
        CodeScanManager.listener?.scanFinish(CodeScanManager.QUITE_SCAN_PERMISSION_LEAK)
        finish()
        return true
    }

    /**
     * Lets the requester continue straight to the system prompt without showing any explanation of
     * its own.
     */
    fun cameraPermissionTip(request: TipCallback): Boolean {
        request.proceed()
        return true
    }

    /**
     * The confirm button dismisses the dialog and opens the app settings page with
     * REQUEST_CODE_CAMERA_PERMISSIONS (2049). Cancel only dismisses it, leaving the screen open
     * without scanning. The return from settings lands in onActivityResult, which sets isFormPhoto
     * so that onStart restarts scanning only if the permission was granted meanwhile.
     */
    fun cameraShouldToSettings(): Boolean {
        WeQrLogger.e(TAG, "shouldToSettings ")
        settingDialog = DialogView.Builder(this).setTitle(ScanConfig.settingDialogTitle).setContent(ScanConfig.settingDialogContent)
                .setPositiveButton("确定", object : PositiveListener {
                    override fun onYesClick() {
                        if (settingDialog != null) {
                            settingDialog!!.dismiss()
                        }
                        DensityUtil.openAppSettings(this@QRScanActivity, REQUEST_CODE_CAMERA_PERMISSIONS)
                    }
                }).setNegativeButton("取消", object : NegativeListener {
                    override fun onNoClick() {
                        if (settingDialog != null) {
                            settingDialog!!.dismiss()
                        }
                    }
                }).create()
        // Skips showing the dialog when the activity is already closing, so no window is attached
        // to it.
        if (!isFinishing) {
            settingDialog?.show()
        }
        return true
    }

    /**
     * Opens the picker at once when READ_EXTERNAL_STORAGE is held. Otherwise it shows the
     * explanatory dialog, whose positive button starts the PermissionRequester flow and whose
     * negative button just dismisses, because isFinishActivity is false.
     */
    private fun getStoragePermissionAndOpenGallery() {
        val requestPermissionCallback = object : RequestPermissionCallback {
            override fun requestPermission() {
                openAlbumForPermission()
            }
        }
        if (PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openGallery()
        } else {
            showPermissionDialog(ScanConfig.storagePermissionTip, ScanConfig.storagePermissionTipTitle, false, requestPermissionCallback)
        }
    }

    private fun openAlbumForPermission() {
        requestAlbumPermissionWithCheck()
    }

    /**
     * Configures the shared ImagePicker for one image without auto-return, then launches it with
     * REQUEST_CODE_AlBUM_PERMISSIONS (2048). onActivityResult matches that code to start decoding.
     */
    private fun openGallery() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.resetMode()
        imagePicker.isAutoReturn = false
        imagePicker.setMaxCount(1)
        imagePicker.title = "扫一扫"
        imagePicker.imageLoader = GlideImageLoader()
        ImagePicker.getInstance().pickImages(this, REQUEST_CODE_AlBUM_PERMISSIONS)
    }

    /**
     * Called from onStart. It starts scanning immediately when CAMERA is held, and otherwise shows
     * the camera tip dialog whose positive button launches the PermissionRequester.
     */
    private fun cameraPermission() {
        val requestPermissionCallback = object : RequestPermissionCallback {
            override fun requestPermission() {
                startGetCameraPermission()
            }
        }
        if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            WeQrLogger.d(TAG, "检测到有相机权限，打开相机")
            zxing.startScanAndShowRect()
        } else {
            showPermissionDialog(ScanConfig.cameraPermissionTip, ScanConfig.cameraPermissionTipTitle, false, requestPermissionCallback)
        }
    }

    /**
     * Builds permissionDialog with tipTile as its title and tipContent (or a default text when
     * null) as its body. The positive button dismisses the dialog, then invokes
     * requestPermissionCallback, which must be non-null or the !! throws. The negative button
     * dismisses it and finishes the activity only when isFinishActivity is true.
     */
    private fun showPermissionDialog(tipContent: String?, tipTile: String?, isFinishActivity: Boolean, requestPermissionCallback: RequestPermissionCallback?) {
        var tip = tipContent
        if (AccessController.getContext() != null && permissionDialog != null) {
            if (permissionDialog!!.isShowing()) {
                permissionDialog!!.dismiss()
                finish()
            }
        }
        if (AccessController.getContext() != null) {
            if (tip == null) {
                tip = "请开启相关权限"
            }
            permissionDialog = DialogView.Builder(this).setTitle(tipTile).setContent(tip).setPositiveButton("好", object : PositiveListener {
                override fun onYesClick() {
                    if (permissionDialog != null) {
                        permissionDialog!!.dismiss()
                    }
                    requestPermissionCallback!!.requestPermission()
                }
            }).setNegativeButton("不允许", object : NegativeListener {
                override fun onNoClick() {
                    if (permissionDialog != null) {
                        permissionDialog!!.dismiss()
                    }
                    if (isFinishActivity) {
                        finish()
                    }
                }
            }).create()
        }
        // Same guard as for the settings dialog: no dialog is shown while the activity is closing.
        if (!isFinishing()) {
            permissionDialog?.show()
        }
    }

    /**
     * Runs for every returned request code, not only the picker's. It marks isFormPhoto, resumes
     * the scanner and decodes the picked image only for RESULT_OK with code 2048. It then forwards
     * the result to both requesters so they see returns from the settings page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WeQrLogger.i(TAG, "onActivityResult")
        isFormPhoto = true
        zxing.continueScan()
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_AlBUM_PERMISSIONS) {
            val picker = ImagePicker.getInstance()
            // With max count 1, picturePath ends up as the single selected path; if several items
            // were present the last one wins. If the selection is empty, picturePath keeps its
            // previous value.
            for (pic: MediaItem in picker.selectedItems) {
                picturePath = pic.path
            }
            // Cleared so the new image gets its own rescaled retry if the first decode returns
            // null.
            isHasRetRecognize = false
            WeQrLogger.i(TAG, "从相册调回，开始扫描图片，图片路径=" + picturePath)
            zxing.decodeQRCode(picturePath)
        }
        if (requestCameraPermissionsPermissionUtil != null) {
            requestCameraPermissionsPermissionUtil!!.onActivityResult(this, requestCode, resultCode, data)
        }
        if (requestAlbumPermissionPermissionUtil != null) {
            requestAlbumPermissionPermissionUtil!!.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    /**
     * super.onBackPressed closes the activity. The listener then receives code 2, the same code
     * the back image and back text send.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        CodeScanManager.listener?.scanFinish(2)
        zxing.stopScanAndHiddenRect()
    }

    /**
     * When recreated with a saved bundle, the values written by onSaveInstanceState are copied
     * back into ScanConfig and WeCameraManager.zoomScale before they are read below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_activity)
        WeQrLogger.i(TAG, "onCreate")
        if (savedInstanceState != null) {
            ScanConfig.playScanSuccessSound = savedInstanceState.getBoolean("isPlayScanSuccessSound")
            ScanConfig.topRightButtonVisible = savedInstanceState.getBoolean("isTopRightButtonVisible")
            ScanConfig.payButtonVisible = savedInstanceState.getBoolean("isPayButtonVisible")
            ScanConfig.topRightButtonText = savedInstanceState.getString("topRightButtonText")
            ScanConfig.settingDialogTitle = savedInstanceState.getString("settingDialogTitle")
            ScanConfig.settingDialogContent = savedInstanceState.getString("settingDialogContent")
            WeCameraManager.zoomScale = savedInstanceState.getFloat("zoomScale")
            ScanConfig.storagePermissionTip = savedInstanceState.getString("storagePermissionTip")
            ScanConfig.cameraPermissionTip = savedInstanceState.getString("cameraPermissionTip")
            ScanConfig.cameraPermissionTipTitle = savedInstanceState.getString("cameraPermissionTipTitle")
            ScanConfig.storagePermissionTipTitle = savedInstanceState.getString("storagePermissionTipTitle")
        }
        // Unset ScanConfig values fall back to these defaults: no sound, top-right button shown,
        // pay button hidden and a default button label. onSaveInstanceState uses the same
        // defaults.
        this.isPlaySound = ScanConfig.playScanSuccessSound ?: false
        this.isTopRightButtonVisible = ScanConfig.topRightButtonVisible ?: true
        this.isPayButtonVisible = ScanConfig.payButtonVisible ?: false
        this.topRightButtonText = ScanConfig.topRightButtonText ?: "输入推荐码"
        zxing = findViewById(R.id.zxingview)
        zxing.setQRCodeListener(this)
        mSoundPoolUtil = SoundPlayer()
        mSoundPoolUtil!!.loadCorrectVoice(this)
        // Below Android N (API 24), the screen shows a toast, reports 5 and calls finish(). The
        // rest of onCreate still runs, because finish() does not return from this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Toast.makeText(this, "当前系统版本过低，无法扫码", Toast.LENGTH_SHORT).show()
            CodeScanManager.listener?.scanFinish(5)
            finish()
        }
        // The back image and back text handlers are identical: report 2, stop the scanner, notify
        // clickBack and close.
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CodeScanManager.listener?.scanFinish(2)
                zxing.stopScanAndHiddenRect()
                CodeScanManager.userBeHaviorListener?.clickBack()
                finish()
            }
        })
        findViewById<TextView>(R.id.back_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CodeScanManager.listener?.scanFinish(2)
                zxing.stopScanAndHiddenRect()
                CodeScanManager.userBeHaviorListener?.clickBack()
                finish()
            }
        })
        // Label and visibility come from the values resolved above. INVISIBLE keeps the button's
        // layout space when it is hidden.
        findViewById<TextView>(R.id.recommend_btn).text = topRightButtonText
        findViewById<TextView>(R.id.recommend_btn).visibility = if (isTopRightButtonVisible) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.recommend_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                zxing.stopScanAndHiddenRect()
                CodeScanManager.userBeHaviorListener?.clickRecommend()
                CodeScanManager.listener?.scanFinish(1)
                finish()
            }
        })
        // The pay area is shown or hidden by isPayButtonVisible; a tap stops scanning, notifies
        // clickPay, reports 4 and closes.
        findViewById<RelativeLayout>(R.id.rl_pay).visibility = if (isPayButtonVisible) View.VISIBLE else View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rl_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                zxing.stopScanAndHiddenRect()
                CodeScanManager.userBeHaviorListener?.clickPay()
                CodeScanManager.listener?.scanFinish(4)
                finish()
            }
        })
        // Flips isOpenFlashLight, swaps the icon and switches the torch, then reports the new
        // state to userBeHaviorListener.
        findViewById<RelativeLayout>(R.id.rl_flash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isOpenFlashLight) {
                    isOpenFlashLight = false
                    findViewById<ImageView>(R.id.flash).setImageResource(R.drawable.webank_close_flash_light)
                    zxing.closeFlashlight()
                } else {
                    isOpenFlashLight = true
                    findViewById<ImageView>(R.id.flash).setImageResource(R.drawable.webank_open_flash_light)
                    zxing.openFlashlight()
                }
                CodeScanManager.userBeHaviorListener?.clickFlashLight(isOpenFlashLight)
            }
        })
        // Only starts the storage permission check; the actual decoding happens later in
        // onActivityResult.
        findViewById<RelativeLayout>(R.id.rl_gallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WeQrLogger.i(TAG, "点击了相册")
                CodeScanManager.userBeHaviorListener?.clickOpenGallery()
                getStoragePermissionAndOpenGallery()
            }
        })
        // Built once and reused. onScanQRCodeSuccess shows it when no code is found, and its
        // button notifies clickDialog only if it is actually showing. The height of 144 dp is
        // converted to pixels for the screen density.
        dialogView = DialogView.Builder(this).setContent("未识别到二维码").setPositiveButton("确定", object : PositiveListener {
            override fun onYesClick() {
                if (dialogView != null && dialogView!!.isShowing) {
                    CodeScanManager.userBeHaviorListener?.clickDialog()
                    dialogView?.dismiss()
                }
            }
        }).setDialogHeight(DensityUtil.dipToPx(this, 144.0f)).create()
    }

    /**
     * Camera open failures are only logged. scanFinish is not called, so the screen stays open.
     */
    override fun onScanQRCodeOpenCameraError(exception: Exception) {
        WeQrLogger.e(TAG, "相机打开失败")
        exception.printStackTrace()
    }

    /**
     * Example: a gallery image whose first decode returns null has a non-empty picturePath and
     * isHasRetRecognize false, so it is decoded again from BGAQRCodeUtil.getDecodeScaleBitmap. If
     * that also returns null, the flag is now true and dialogView appears. A null result while
     * picturePath is empty shows the dialog immediately. A non-null result optionally plays the
     * sound, reports 0 with the text and closes.
     */
    override fun onScanQRCodeSuccess(result: String?) {
        if (result != null) {
            WeQrLogger.i(TAG, "扫描结为：" + result)
            if (isPlaySound) {
                WeQrLogger.d(TAG, "播放扫码成功音效")
                mSoundPoolUtil?.play()
            }
            isHasRetRecognize = false
            CodeScanManager.listener?.scanFinish(0, result)
            finish()
        } else {
            WeQrLogger.e(TAG, "扫码结果为空")
            if (TextUtils.isEmpty(picturePath) || isHasRetRecognize) {
                if (!isFinishing) {
                    dialogView?.show()
                }
                return
            }
            // A picked image gets one more attempt with a rescaled bitmap
            WeQrLogger.i(TAG, "放大图片重新识别")
            isHasRetRecognize = true
            zxing.decodeQRCode(BGAQRCodeUtil.getDecodeScaleBitmap(picturePath))
        }
    }

    /**
     * Brightness changes are ignored; the flashlight changes only through the rl_flash button.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    /**
     * Frees the sound player loaded in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        WeQrLogger.i(TAG, "onDestroy")
        if (mSoundPoolUtil != null) {
            mSoundPoolUtil!!.release()
        }
    }

    /**
     * Writes exactly the keys onCreate reads back, so the two lists must stay in step. A key
     * missing here would restore as false, 0 or null.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        WeQrLogger.i(TAG, "onSaveInstanceState")
        if (outState != null) {
            outState.putBoolean("isPlayScanSuccessSound", ScanConfig.playScanSuccessSound ?: false)
            outState.putBoolean("isTopRightButtonVisible", ScanConfig.topRightButtonVisible ?: true)
            outState.putBoolean("isPayButtonVisible", ScanConfig.payButtonVisible ?: false)
            outState.putString("topRightButtonText", ScanConfig.topRightButtonText ?: "输入推荐码")
            outState.putString("settingDialogTitle", ScanConfig.settingDialogTitle)
            outState.putString("settingDialogContent", ScanConfig.settingDialogContent)
            outState.putFloat("zoomScale", WeCameraManager.zoomScale)
            outState.putString("cameraPermissionTip", ScanConfig.cameraPermissionTip)
            outState.putString("storagePermissionTip", ScanConfig.storagePermissionTip)
            outState.putString("cameraPermissionTipTitle", ScanConfig.cameraPermissionTipTitle)
            outState.putString("storagePermissionTipTitle", ScanConfig.storagePermissionTipTitle)
        }
    }

    /**
     * On a fresh start this always runs cameraPermission. After any onActivityResult it does so
     * only when CAMERA is now granted, so returning from the picker or settings without the
     * permission does not re-prompt.
     */
    override fun onStart() {
        super.onStart()
        WeQrLogger.i(TAG, "onStart")
        if (!isFormPhoto || PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            cameraPermission()
        }
    }

    /**
     * Stops scanning and dismisses all four dialogs while the screen is hidden; onStart restarts
     * scanning when it becomes visible again.
     */
    override fun onStop() {
        WeQrLogger.i(TAG, "onStop")
        super.onStop()
        zxing.stopScanAndHiddenRect()
        if (dialogView != null && dialogView!!.isShowing) {
            dialogView!!.dismiss()
        }
        if (settingDialog != null && settingDialog!!.isShowing) {
            settingDialog!!.dismiss()
        }
        if (denyDialog != null && denyDialog!!.isShowing) {
            denyDialog!!.dismiss()
        }
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog!!.dismiss()
        }
    }

    /**
     * The labels identify each request to PermissionRequester.requestWithLabel. Code 2050 goes
     * with the camera request, 2049 with the settings-page round trip and 2048 with the image
     * picker.
     */
    companion object {

        const val PERMISSION_LABEL_STORAGE = "wecode_storage"

        const val PERMISSION_LABEL_CAMERA = "wecode_camera"

        const val PERMISSION_CAMERA_REQUEST_CODE = 2050

        const val PERMISSION_STORAGE_REQUEST_CODE = 2051

        const val REQUEST_CODE_AlBUM_PERMISSIONS = 2048

        const val REQUEST_CODE_CAMERA_PERMISSIONS = 2049
    }

    /**
     * Grant callback from the storage requester: opens the picker directly, without a second
     * check.
     */
    fun requestAlbumPermission() {
        WeQrLogger.d(TAG, "授予了读写sdcard权限")
        openGallery()
    }

    /**
     * Creates a fresh PermissionRequester on every call, replacing the previous one, so only the
     * latest one receives forwarded results. All three dialog texts are set to empty strings
     * before the request.
     */
    fun requestAlbumPermissionWithCheck() {
        this.requestAlbumPermissionPermissionUtil = PermissionRequester()
        val callback = RequestAlbumPermissionPermissionCallback(this)
        this.requestAlbumPermissionPermissionUtil!!.getDialogConfig().setTitle("")
        this.requestAlbumPermissionPermissionUtil!!.getDialogConfig().setContent("")
        this.requestAlbumPermissionPermissionUtil!!.getDialogConfig().setSettingContent("")
        this.requestAlbumPermissionPermissionUtil!!.requestWithLabel(this, PERMISSION_LABEL_STORAGE, 61114, callback, *arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /**
     * Grant callback from the camera requester; starts scanning and shows the scan frame.
     */
    fun requestCameraPermissions() {
        WeQrLogger.d(TAG, "授予了相机权限")
        zxing.startScanAndShowRect()
    }

    /**
     * Same pattern as the storage request, using the camera label, code 2050 and
     * RequestCameraPermissionsPermissionCallback.
     */
    fun requestCameraPermissionsWithCheck() {
        this.requestCameraPermissionsPermissionUtil = PermissionRequester()
        val callback = RequestCameraPermissionsPermissionCallback(this)
        this.requestCameraPermissionsPermissionUtil!!.getDialogConfig().setTitle("")
        this.requestCameraPermissionsPermissionUtil!!.getDialogConfig().setContent("")
        this.requestCameraPermissionsPermissionUtil!!.getDialogConfig().setSettingContent("")
        this.requestCameraPermissionsPermissionUtil!!.requestWithLabel(this, PERMISSION_LABEL_CAMERA, PERMISSION_CAMERA_REQUEST_CODE, callback, *arrayOf(Manifest.permission.CAMERA))
    }

    fun startGetCameraPermission() {
        requestCameraPermissionsWithCheck()
    }

    /**
     * Only logs the denial and returns true. The activity stays open and camera scanning is
     * unaffected.
     */
    fun storagePermissionDeny(permissions: Array<out String>?, grantResults: IntArray?): Boolean {
        WeQrLogger.e(TAG, "打开相册的存储权限被拒绝了")
        return true
    }

    fun storagePermissionDenyNeedTip(permissions: Array<out String>?, grantResults: IntArray?, callback: TipCallback) {
        callback.proceed()
    }

    fun storagePermissionDenyToSetting(permissions: Array<out String>?, grantResults: IntArray?, callback: TipCallback) {
        callback.proceed()
    }

    /**
     * Forwards every result to both requesters together with its request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCameraPermissionsPermissionUtil != null) {
            requestCameraPermissionsPermissionUtil!!.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        }
        if (requestAlbumPermissionPermissionUtil != null) {
            requestAlbumPermissionPermissionUtil!!.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        }
    }
}
