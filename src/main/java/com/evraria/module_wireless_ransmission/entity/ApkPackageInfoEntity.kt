package com.evraria.module_wireless_ransmission.entity

import android.graphics.drawable.Drawable

/** An installed app: its label, its apk and its icon. */
data class ApkPackageInfoEntity(val apkName: String, val apkPath: String, val drawable: Drawable)
