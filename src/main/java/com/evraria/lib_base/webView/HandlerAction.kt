package com.evraria.lib_base.webView

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread after a delay, from any thread.
 */
interface HandlerAction {

    fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean {
        return Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis)
    }
}
