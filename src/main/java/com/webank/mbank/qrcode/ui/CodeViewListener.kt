/*
 * Decodes a bitmap or raw frame bytes into a scan result, and supplies the scan box width, an
 * optional QRCodeListener and scan continuation.
 */
package com.webank.mbank.qrcode.ui

import android.graphics.Bitmap
import com.webank.mbank.qrcode.camera.QRCodeListener
import com.webank.mbank.qrcode.util.ScanResult

interface CodeViewListener {
    fun processBitmapData(bitmap: Bitmap?): ScanResult

    fun processData(data: ByteArray?, width: Int, height: Int, isRetry: Boolean): ScanResult

    fun getScanBoxViewRectWidth(): Int

    fun getListener(): QRCodeListener?

    fun continueScan()
}
