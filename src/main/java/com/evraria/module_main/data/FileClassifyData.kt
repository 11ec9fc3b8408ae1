package com.evraria.module_main.data

/** One category row: its icon and its name. */
data class FileClassifyData(val image: Int, val text: String)
