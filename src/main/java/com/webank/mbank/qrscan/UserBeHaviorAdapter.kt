/*
 * Implements every UserBeHaviorListener callback as a no-op, so subclasses override only the
 * clicks they handle.
 */
package com.webank.mbank.qrscan

open class UserBeHaviorAdapter : UserBeHaviorListener {
    override fun clickBack() {
    }

    override fun clickFlashLight(open: Boolean) {

    }

    override fun clickRecommend() {

    }

    override fun clickPay() {

    }

    override fun clickOpenGallery() {

    }

    override fun clickDialog() {

    }
}
