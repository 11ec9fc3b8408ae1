/*
 * Presents app packages as selectable rows for sending, keyed in WirelessSendFile by the APK file
 * path. Each bind reads the file's length from disk and builds a FileInfoEntity typed
 * WirelessSendFile.apk that also carries the app icon drawable. It then shows the icon, the bare
 * app name and the size. A tap checks the path against the shared state and adds or removes that
 * entity.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.blankj.utilcode.util.FileUtils
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessApkBinding
import com.evraria.module_wireless_ransmission.entity.ApkPackageInfoEntity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile

import java.io.File

class WirelessApkAdapter(context: Context) : BaseRvAdapter<ApkPackageInfoEntity, AdapterWirdlessApkBinding>() {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessApkBinding {
        return AdapterWirdlessApkBinding.inflate(from, parent, false)
    }

    override fun bindView(binding: AdapterWirdlessApkBinding, entity: ApkPackageInfoEntity, position: Int) {
        // File.length() returns 0 when the path does not exist, so a missing APK is recorded with
        // size 0.
        val fileLength = File(entity.apkPath).length()
        // The stored name gets ".apk" appended, while the row shows the bare apkName.
        val fileInfoEntity =
            FileInfoEntity("${entity.apkName}.apk", entity.apkPath, WirelessSendFile.apk, fileLength, entity.drawable)

        ImageGlideUtils.glideLoad(context,entity.drawable,binding.ivIcon)
        binding.tvApkName.text = entity.apkName
        binding.tvApkSize.text = FileUtils.getSize(entity.apkPath)

        // The check mark is derived from the shared state by path, so a recycled row shows the
        // state of the package it is now bound to.
        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(entity.apkPath)

        binding.root.setOnClickListener {
            if (WirelessSendFile.isFileInfoMapFile(entity.apkPath)) {
                WirelessSendFile.deleteFileInfo(fileInfoEntity)
                binding.ivSelect.isSelected = false
            } else {
                WirelessSendFile.addFileInfo(fileInfoEntity)
                binding.ivSelect.isSelected = true
            }
        }

    }

}
