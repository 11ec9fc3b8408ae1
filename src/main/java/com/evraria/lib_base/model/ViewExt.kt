package com.evraria.lib_base.model

import android.os.SystemClock
import android.view.View

/** A second tap within this many milliseconds of the last handled one is ignored. */
private const val FAST_CLICK_INTERVAL = 500L

fun View.setOnFastClickListener(action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= FAST_CLICK_INTERVAL) {
            lastClick = now
            action(it)
        }
    }
}
