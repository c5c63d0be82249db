/*
 * Receives camera-open errors, scan results that may be null, and ambient darkness changes.
 */
package com.webank.mbank.qrcode.camera

interface QRCodeListener {
    fun onScanQRCodeOpenCameraError(exception: Exception)

    fun onScanQRCodeSuccess(result: String?)

    fun onCameraAmbientBrightnessChanged(isDark: Boolean)
}
