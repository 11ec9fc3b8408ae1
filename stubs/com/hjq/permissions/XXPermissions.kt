/*
 * Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves:
 * only the checks this app calls, asked of the platform itself.
 */
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager

object XXPermissions {

    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isGranted(context: Context, permissions: List<String>): Boolean = permissions.all { isGranted(context, it) }
}
