/*
 * Reports whether a permission is granted, true only when ContextCompat.checkSelfPermission
 * returns PERMISSION_GRANTED.
 */
package com.webank.mbank.qrcode.util

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

object PermissionUtil {
    interface RequestPermissionCallback {
        fun requestPermission()
    }

    fun checkPermission(mContexts: Context?, permission: String?): Boolean {

        val ret: Boolean
        // A null context or permission throws NullPointerException at the non-null assertions,
        // before any check runs.
        if (ContextCompat.checkSelfPermission(mContexts!!, permission!!) == PackageManager.PERMISSION_GRANTED) {
            ret = true
        } else ret = false
        return ret
    }


}
