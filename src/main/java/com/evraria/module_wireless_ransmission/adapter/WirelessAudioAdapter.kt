/*
 * Lists audio items from the media picker as selectable rows, storing choices in WirelessSendFile
 * under type code 5. Bind resolves a content URI to a file path, builds the FileInfoEntity from
 * that path, and shows the name, the year the item was added and its formatted duration. A tap
 * looks up the entity's path in the shared state and toggles its membership.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessAudioBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DateUtils
import com.luck.picture.lib.utils.PictureFileUtils

import java.util.Locale

/**
 * 音频
 */
class WirelessAudioAdapter(context: Context) : BaseRvAdapter<LocalMedia, AdapterWirdlessAudioBinding>() {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessAudioBinding {
        return AdapterWirdlessAudioBinding.inflate(from, parent, false)
    }

    override fun bindView(binding: AdapterWirdlessAudioBinding, entity: LocalMedia, position: Int) {
        // Content URIs are turned into paths so that the lookup key matches the path stored in the
        // entity.
        val path = if (PictureMimeType.isContent(entity.path)) {
            PictureFileUtils.getPath(context, Uri.parse(entity.path))
        } else {
            entity.path
        }

        val fileInfoEntity = FileInfoEntity(entity.fileName, path, 5, entity.size)

        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(path)

        binding.tvApkName.text = entity.fileName
        binding.tvYear.text = String.format(Locale.getDefault(), "%s  ", DateUtils.getYearDataFormat(entity.dateAddedTime))
        binding.tvTime.text = String.format(Locale.getDefault(), "%s", DateUtils.formatDurationTime(entity.duration))


        binding.root.setOnClickListener {
            // fileInfoEntity.path is the same resolved path used for the bind-time check, so the
            // lookup and the stored entity agree.
            if (WirelessSendFile.isFileInfoMapFile(fileInfoEntity.path)) {
                WirelessSendFile.deleteFileInfo(fileInfoEntity)
                binding.ivSelect.isSelected = false
            } else {
                WirelessSendFile.addFileInfo(fileInfoEntity)
                binding.ivSelect.isSelected = true
            }
        }
    }

}
