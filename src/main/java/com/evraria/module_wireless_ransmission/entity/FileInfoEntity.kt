package com.evraria.module_wireless_ransmission.entity

import android.graphics.drawable.Drawable

/**
 * A file queued for sending. fileType: 1 contact, 2 video, 3 image, 4 app, 5 audio, 6 other
 * document, 7 txt, 8 doc/docx, 9 pdf, 10 zip.
 */
class FileInfoEntity(
    fileName: String,
    val path: String,
    var fileType: Int,
    fileSize: Long,
    val drawable: Drawable? = null
) {
    val name: String = fileName
    val size: Long = fileSize
}
