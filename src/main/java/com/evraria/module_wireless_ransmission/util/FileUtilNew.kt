package com.evraria.module_wireless_ransmission.util

/** The selection among received records. */
object FileUtilNew : FileSelection()
