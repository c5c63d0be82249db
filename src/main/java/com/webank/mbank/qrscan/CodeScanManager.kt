/*
 * Launches QRScanActivity and keeps shared state in this singleton: the caller's CodeListener, an
 * optional user-behavior listener, and scan options copied into the global ScanConfig. Each
 * startCodeScan overload replaces any earlier listener, starts the activity with an explicit
 * Intent and returns this object. The constants are distinct quit-reason codes from 0 to 5.
 */
package com.webank.mbank.qrscan

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity

object CodeScanManager {
    var listener: CodeListener? = null
    /**
     * No start method sets this; callers assign it directly.
     */
    var userBeHaviorListener: UserBeHaviorListener? = null
    /**
     * 正常关闭的关闭原因码
     */
    const val QUITE_SCAN_REASON_NORMAL = 0

    /**
     * 识别点击推荐码时的关闭原因码
     */
    const val QUITE_SCAN_REASON_RECOMMEND = 1

    /**
     * 识别点击返回时的关闭原因码
     */
    const val QUITE_SCAN_REASON_BACK = 2

    /**
     * 因为没有摄像头权限或权限没生成
     */
    const val QUITE_SCAN_PERMISSION_LEAK = 3

    /**
     * 识别点击付款码时关闭的原因码
     */
    const val QUITE_SCAN_REASON_PAY = 4

    /**
     * 系统原因造成的关闭原因码
     */
    const val QUITE_SCAN_REASON_SYSTEM = 5


    /**
     * Copies every option from config into ScanConfig. With a null config each safe call yields
     * null, so all ten ScanConfig fields become null instead of keeping their defaults.
     */
    private fun initConfig(config: QRCodeConfig?) {
        com.webank.mbank.qrscan.util.ScanConfig.topRightButtonText = config?.topRightButtonText
        com.webank.mbank.qrscan.util.ScanConfig.playScanSuccessSound = config?.isPlayScanSuccessSound
        com.webank.mbank.qrscan.util.ScanConfig.topRightButtonVisible = config?.isTopRightButtonVisible
        com.webank.mbank.qrscan.util.ScanConfig.payButtonVisible = config?.isPayButtonVisible
        com.webank.mbank.qrscan.util.ScanConfig.settingDialogContent = config?.settingDialogContent
        com.webank.mbank.qrscan.util.ScanConfig.settingDialogTitle = config?.settingDialogTitle
        com.webank.mbank.qrscan.util.ScanConfig.cameraPermissionTip = config?.cameraPermissionTip
        com.webank.mbank.qrscan.util.ScanConfig.storagePermissionTip = config?.storagePermissionTip
        com.webank.mbank.qrscan.util.ScanConfig.cameraPermissionTipTitle = config?.cameraPermissionTipTitle
        com.webank.mbank.qrscan.util.ScanConfig.storagePermissionTipTitle = config?.storagePermissionTipTitle
    }

    /**
     * Kotlin picks this over the Activity overload for an AppCompatActivity because it is the more
     * specific type; the body is identical.
     */
    fun startCodeScan(activity: AppCompatActivity, config: QRCodeConfig? = null, listener: CodeListener):CodeScanManager {
        initConfig(config)
        this.listener = listener
        activity.startActivity(Intent(activity, com.webank.mbank.qrscan.QRScanActivity::class.java))
        return this
    }

    fun startCodeScan(activity: Activity, config: QRCodeConfig? = null, listener: CodeListener):CodeScanManager {
        initConfig(config)
        this.listener = listener
        activity.startActivity(Intent(activity, com.webank.mbank.qrscan.QRScanActivity::class.java))
        return this
    }

    /**
     * Leaves ScanConfig untouched, so the scan uses its defaults or whatever an earlier call with
     * a config wrote. A two-argument call resolves here because Kotlin prefers overloads that need
     * no default values.
     */
    fun startCodeScan(activity: Activity,  listener: CodeListener):CodeScanManager {
        this.listener = listener
        activity.startActivity(Intent(activity, com.webank.mbank.qrscan.QRScanActivity::class.java))
        return this
    }

    fun startCodeScan(activity: AppCompatActivity,  listener: CodeListener):CodeScanManager {
        this.listener = listener
        activity.startActivity(Intent(activity, com.webank.mbank.qrscan.QRScanActivity::class.java))
        return this
    }



}
