/*
 * Draws the 27 labels of characters stacked in equal-height cells and maps a touch's y position
 * back to an index into that array. While a finger is down, each touch event shows the letter in
 * the optional text dialog and passes the index to the optional listener; lifting or cancelling
 * hides the dialog.
 */
package com.evraria.module_wireless_ransmission.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * The letter index beside the contacts list. Touching a letter reports its index in characters and
 * shows the letter in the text dialog.
 */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        val characters = arrayOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
        )
    }

    private var listener: ((Int) -> Unit)? = null
    private var textDialog: TextView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setTextDialog(textView: TextView) {
        textDialog = textView
    }

    fun setOnTouchingLetterChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cell = height.toFloat() / characters.size
        // Each label gets one cell of height/27, with its baseline 0.8 of a cell down: at height
        // 540 the cell is 20, so "A" is drawn at y 16 and "B" at 36.
        characters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, cell * (i + 0.8f), paint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            textDialog?.visibility = INVISIBLE
            return true
        }
        if (height == 0) return true
        // For example, y 300 in a 540-high view gives 300/540*27 = 15, so "P"; coerceIn keeps a
        // finger dragged above or below the view on "A" or "#".
        val index = (event.y / height * characters.size).toInt().coerceIn(0, characters.size - 1)
        textDialog?.text = characters[index]
        listener?.invoke(index)
        return true
    }
}
