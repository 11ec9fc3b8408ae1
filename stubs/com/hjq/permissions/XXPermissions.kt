/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves:
 * only the checks this app calls, asked of the platform itself.
 */
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment

object XXPermissions {

    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean {
        if (permission == Permission.MANAGE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            Environment.isExternalStorageManager()
        ) return true
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isGranted(context: Context, permissions: List<String>): Boolean = permissions.all { isGranted(context, it) }
}
