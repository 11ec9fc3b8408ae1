/*
 * Default actions that switch a screen's StatusLayout between its loading, empty and custom
 * states. Each one also resets the retry listener, so a listener from an earlier state never fires
 * in a later one.
 */
package com.evraria.lib_base.webView

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes

/**
 * What a screen with a StatusLayout can show in it.
 */
interface StatusAction {

    fun getStatusLayout(): StatusLayout

    fun showLoading(@RawRes id: Int) {
        getStatusLayout().apply {
            show()
            setAnimResource(id)
            setOnRetryListener(null)
        }
    }

    fun showComplete() {
        getStatusLayout().hide()
    }

    fun showEmpty() {
        getStatusLayout().apply {
            show()
            // A drawable id of 0 shows no image, and a null button text hides the button.
            setContent(0, "空空如也哦~", null)
            setOnRetryListener(null)
        }
    }

    fun showLayout(
        @DrawableRes drawableId: Int,
        @StringRes stringId: Int,
        buttonText: String?,
        listener: StatusLayout.OnRetryListener?
    ) {
        getStatusLayout().apply {
            show()
            // context here is the StatusLayout's own, through the apply receiver.
            setContent(drawableId, context.getString(stringId), buttonText)
            setOnRetryListener(listener)
        }
    }
}
