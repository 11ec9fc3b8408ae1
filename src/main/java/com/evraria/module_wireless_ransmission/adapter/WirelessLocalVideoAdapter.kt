/*
 * Shows local videos picked through the `LocalMedia` model, each with a thumbnail and a formatted
 * duration. Each bind resolves a content URI to a file path and wraps the video as a
 * `FileInfoEntity` of type 2. A tap toggles that entity in the shared `WirelessSendFile` queue and
 * mirrors the change into `multiSelectedSet`. The tick and the toggle are both keyed by the
 * resolved path.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessLocalVideoBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DateUtils
import com.luck.picture.lib.utils.PictureFileUtils

class WirelessLocalVideoAdapter (context: Context) : BaseRvAdapter<LocalMedia, AdapterWirdlessLocalVideoBinding>() {

    /**
     * Holds resolved paths, not `LocalMedia` objects, so two items with the same path count as one
     * selection.
     */
    private val multiSelectedSet = mutableSetOf<String>()

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessLocalVideoBinding {
        return AdapterWirdlessLocalVideoBinding.inflate(from,parent,false)
    }
    override fun bindView(
        binding: AdapterWirdlessLocalVideoBinding,
        entity: LocalMedia,
        position: Int
    ) {
        //需要处理一下uri
        var path = entity.path
        // Resolving the content URI keeps `bean.path`, the queue lookup, and `multiSelectedSet` on
        // the same file system path.
        if (PictureMimeType.isContent(path)) {
            path = PictureFileUtils.getPath(context, Uri.parse(path))
        }
        // `fileSize` comes from the media record's own size rather than from reading the file.
        val bean = FileInfoEntity(fileName = entity.fileName,path = path, fileType = 2, fileSize = entity.size)
        // The thumbnail uses the unresolved `entity.path`, parsed as a Uri when it is a content
        // URI and passed as a string otherwise.
        if(PictureMimeType.isContent(entity.path)){
            ImageGlideUtils.glideLoad(context,Uri.parse(entity.path),binding.ivAlbum)
        }else{
            ImageGlideUtils.glideLoad(context,entity.path,binding.ivAlbum)
        }

        binding.tvTime.text = DateUtils.formatDurationTime(entity.duration)
        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(path)
        binding.root.setOnClickListener {
            if(WirelessSendFile.isFileInfoMapFile(bean.path)){
                WirelessSendFile.deleteFileInfo(bean)
                multiSelectedSet.remove(bean.path)
                binding.ivSelect.isSelected = false
            }else{
                WirelessSendFile.addFileInfo(bean)
                multiSelectedSet.add(bean.path)
                binding.ivSelect.isSelected = true
            }
        }
    }

    /**
     * Returns the live mutable set itself. Edits made by the caller change this adapter's state
     * but do not touch the shared queue.
     */
    fun getSelectList(): MutableSet<String> {
        return multiSelectedSet
    }
}
