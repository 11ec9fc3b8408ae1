/*
 * Stand-in for the zxing library wrapper's encoder (com.yzq.zxinglibrary), which no registry here
 * serves: a real QR code made by zxing core, with the logo drawn in its middle.
 */
package com.yzq.zxinglibrary.encode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object CodeCreator {

    @JvmStatic
    fun createQRCode(content: String, width: Int, height: Int, logo: Bitmap?): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height) { i ->
            if (matrix.get(i % width, i / width)) Color.BLACK else Color.WHITE
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            .copy(Bitmap.Config.ARGB_8888, true)
        if (logo != null) {
            // A fifth of the code's width: the error correction reads past it.
            val side = width / 5
            val left = (width - side) / 2
            val top = (height - side) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + side, top + side), null)
        }
        return bitmap
    }
}
