/*
 * Lists the user-installed apps for sending, built from the package manager's package list.
 */
package com.evraria.module_wireless_ransmission.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.evraria.module_wireless_ransmission.entity.ApkPackageInfoEntity

object ApkInfosUtils {

    /** The apps the user installed (system apps left out): label, apk path and icon. */
    fun getAllInstalledApkInfo(context: Context?): List<ApkPackageInfoEntity> {
        // No context yields an empty list.
        val packageManager = context?.packageManager ?: return emptyList()
        return packageManager.getInstalledPackages(0).mapNotNull { it.applicationInfo }
            .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.sourceDir != null }
            .map { ApkPackageInfoEntity(it.loadLabel(packageManager).toString(), it.sourceDir, it.loadIcon(packageManager)) }
    }
}
