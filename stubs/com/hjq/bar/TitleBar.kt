/*
 * Stand-in for the TitleBar library's view (com.hjq.bar), which no registry here serves: a bar
 * with a title (android:title) and a right button (android:text) whose click reaches the listener.
 */
package com.hjq.bar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val rightView = TextView(context)
    private var listener: OnTitleBarListener? = null

    init {
        val padding = (14 * resources.displayMetrics.density).toInt()
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#1E88E5"))
        setPadding(padding, padding, padding, padding)
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 18f
        titleView.text = attrs?.getAttributeValue(ANDROID, "title")
        rightView.setTextColor(Color.WHITE)
        rightView.textSize = 16f
        rightView.text = attrs?.getAttributeValue(ANDROID, "text")
        // Only the right view reaches the listener here; the library's TitleBar also has a left
        // view, and its listener also gets left and title clicks.
        rightView.setOnClickListener { listener?.onRightClick(this) }
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView)
    }

    fun setTitle(title: CharSequence?): TitleBar {
        titleView.text = title
        return this
    }

    fun setOnTitleBarListener(listener: OnTitleBarListener?): TitleBar {
        this.listener = listener
        return this
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
