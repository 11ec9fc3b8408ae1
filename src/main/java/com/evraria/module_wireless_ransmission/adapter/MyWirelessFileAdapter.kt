/*
 * Shows document files as selectable rows and keeps their selection in the shared WirelessSendFile
 * state. Each bind first turns a content URI into a file path. It then wraps the entry as a
 * FileInfoEntity whose type code comes from the file extension, picks a matching icon, and sets
 * the check mark from whether that path is already held. A row tap adds or removes that same
 * FileInfoEntity, so the check mark follows the shared state rather than any flag kept in the
 * adapter.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessFileBinding
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.utils.PictureFileUtils

/**
 * 文档
 */
class MyWirelessFileAdapter(context: Context) : BaseRvAdapter<FileEntity, AdapterWirdlessFileBinding>() {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessFileBinding {
        return AdapterWirdlessFileBinding.inflate(from, parent, false)
    }

    override fun bindView(binding: AdapterWirdlessFileBinding, entity: FileEntity, position: Int) {
        // Content URIs are resolved to a filesystem path first, because the selection lookups and
        // the stored entity both use this path. Plain paths pass through unchanged.
        val path = if (PictureMimeType.isContent(entity.path)) {
            PictureFileUtils.getPath(context, Uri.parse(entity.path))
        } else {
            entity.path
        }
        LogUtils.d(path)
        // Type code 6 is the fallback. The extension checks below raise it to 7 for txt, 8 for doc
        // or docx, 9 for pdf and 10 for zip.
        val fileInfoEntity = FileInfoEntity(entity.name, path, 6, entity.size)

        // Extensions are compared exactly, so a file named REPORT.PDF keeps type 6 and gets the
        // unknown icon.
        if (FileUtils.getFileExtension(path) == "txt") {
            fileInfoEntity.fileType = 7
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_txt,binding.ivIcon)
        } else if (FileUtils.getFileExtension(path) == "doc") {
            fileInfoEntity.fileType = 8
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_word,binding.ivIcon)
        } else if (FileUtils.getFileExtension(path) == "docx") {
            fileInfoEntity.fileType = 8
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_word,binding.ivIcon)
        } else if (FileUtils.getFileExtension(path) == "pdf") {
            fileInfoEntity.fileType = 9
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_pdf,binding.ivIcon)
        } else if (FileUtils.getFileExtension(path) == "zip") {
            fileInfoEntity.fileType = 10
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_zip,binding.ivIcon)
        } else {
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_unknow,binding.ivIcon)
        }

        binding.tvApkName.text = entity.name
        binding.tvApkSize.text = FileUtils.getSize(entity.path)

        // Selection is looked up by the resolved path, the one the stored entity carries.
        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(path)

        // Each tap re-reads the shared state instead of trusting the row's current check mark, so
        // membership changed elsewhere decides whether this tap adds or removes.
        binding.root.setOnClickListener {
            if (WirelessSendFile.isFileInfoMapFile(path)) {
                WirelessSendFile.deleteFileInfo(fileInfoEntity)
                binding.ivSelect.isSelected = false
            } else {
                WirelessSendFile.addFileInfo(fileInfoEntity)
                binding.ivSelect.isSelected = true
            }
        }

    }

}
