/*
 * Declares six click callbacks; only clickFlashLight also carries a Boolean open flag.
 */
package com.webank.mbank.qrscan

interface UserBeHaviorListener {
    fun clickBack()
    fun clickFlashLight(open: Boolean)
    fun clickRecommend()
    fun clickPay()
    fun clickOpenGallery()
    fun clickDialog()
}
