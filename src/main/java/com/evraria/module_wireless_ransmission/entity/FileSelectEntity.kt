package com.evraria.module_wireless_ransmission.entity

/** A record row ticked in TwoSecondScreen. */
data class FileSelectEntity(val fileType: Int, val name: String, val size: Long)
