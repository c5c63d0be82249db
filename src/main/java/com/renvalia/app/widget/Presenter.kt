/*
 * Declares three no-argument lifecycle callbacks: start, stop and destroy.
 */
package com.renvalia.app.widget

interface Presenter {
    fun onStart()

    fun onStop()

    fun onDestroy()
}
