package com.evraria.module_wireless_ransmission.entity

/** The header sent before each file's bytes; number is how many files the batch holds. */
data class WirelessTitleEntity(val type: Int, val name: String, val size: Long, val number: Int)
