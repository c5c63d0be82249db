/*
 * Receives an integer quit reason and an optional result, which defaults to null.
 */
package com.webank.mbank.qrscan

interface CodeListener {
    fun scanFinish(quitReason: Int, result: String? = null)
}
