/*
 * A full-size white cover built in code, hidden until show() is called. It holds one centred
 * column of animation, image, text and button. setAnimResource and setContent each show their own
 * parts and hide the others, so the layout is always in exactly one of two modes. The button
 * forwards taps to whichever OnRetryListener was set last.
 */
package com.evraria.lib_base.webView

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * Covers a list while it loads, when it is empty, or when something (a permission) is missing:
 * a loading animation, or an image, a text and a button that calls the OnRetryListener.
 */
class StatusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnRetryListener {
        fun onRetry(layout: StatusLayout)
    }

    private val animationView = LottieAnimationView(context)
    private val imageView = ImageView(context)
    private val textView = TextView(context)
    private val retryButton = Button(context)
    /**
     * Read at tap time, so a listener set after construction still receives the clicks.
     */
    private var listener: OnRetryListener? = null

    init {
        setBackgroundColor(Color.WHITE)
        // A clickable view consumes the touches it receives, so taps on the cover do not fall
        // through to the list beneath.
        isClickable = true
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        // 120 dp in pixels: at a density of 3.0 this is 360 px, the square used for both animation
        // and image.
        val size = (120 * resources.displayMetrics.density).toInt()
        content.addView(animationView, LinearLayout.LayoutParams(size, size))
        content.addView(imageView, LinearLayout.LayoutParams(size, size))
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.DKGRAY)
        content.addView(textView)
        content.addView(retryButton)
        retryButton.setOnClickListener { listener?.onRetry(this) }
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts hidden; only show() makes it visible.
        visibility = GONE
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        // Stops the looping animation as well, so it does not keep running while the layout is
        // gone.
        animationView.cancelAnimation()
        visibility = GONE
    }

    fun setAnimResource(@RawRes id: Int) {
        animationView.setAnimation(id)
        // Loops until hide() or setContent cancels it.
        animationView.repeatCount = LottieDrawable.INFINITE
        animationView.playAnimation()
        animationView.visibility = VISIBLE
        imageView.visibility = GONE
        textView.visibility = GONE
        retryButton.visibility = GONE
    }

    /** Shows the image (none for 0), the text and, with a button text, the button. */
    fun setContent(@DrawableRes drawableId: Int, text: CharSequence, buttonText: CharSequence?) {
        animationView.cancelAnimation()
        animationView.visibility = GONE
        // 0 means no image; the old image is left in the view but not shown.
        imageView.visibility = if (drawableId == 0) GONE else VISIBLE
        if (drawableId != 0) imageView.setImageResource(drawableId)
        textView.visibility = VISIBLE
        textView.text = text
        retryButton.visibility = if (buttonText == null) GONE else VISIBLE
        retryButton.text = buttonText
    }

    fun setOnRetryListener(listener: OnRetryListener?) {
        this.listener = listener
    }
}
