/*
 * Stand-in for the XXPermissions library's permission names (com.hjq.permissions): those this app uses.
 */
package com.hjq.permissions

object Permission {
    const val GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS"
    const val MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"
    const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
    const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
}
