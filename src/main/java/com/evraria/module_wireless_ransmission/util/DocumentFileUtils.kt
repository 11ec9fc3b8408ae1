package com.evraria.module_wireless_ransmission.util

import android.os.Environment
import java.io.File

object DocumentFileUtils {
    private val suffixes = setOf("txt", "doc", "docx", "pdf", "zip")

    /** The txt, doc, docx, pdf and zip files on external storage. */
    fun getFileInfoBySuffix(): List<File> =
        Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in suffixes }
            .toList()
}
