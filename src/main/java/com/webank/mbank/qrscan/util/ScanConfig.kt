/*
 * Process-wide mutable scan options whose initializers apply until CodeScanManager.initConfig
 * runs; that call overwrites all ten fields, with null when no config is given.
 */
package com.webank.mbank.qrscan.util

object ScanConfig {
    var topRightButtonText: String? ="输入推荐码"
    var playScanSuccessSound: Boolean? = false
    var topRightButtonVisible: Boolean? = true
    var payButtonVisible: Boolean? = true
    var settingDialogTitle: String? = ""
    var settingDialogContent : String? = ""
    var cameraPermissionTip : String? = ""
    var storagePermissionTip : String? = ""
    var cameraPermissionTipTitle : String? = ""
    var storagePermissionTipTitle : String? = ""
}
