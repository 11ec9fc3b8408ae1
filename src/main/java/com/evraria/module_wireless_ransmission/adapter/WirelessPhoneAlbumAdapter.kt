/*
 * Shows `FileInfoEntity` items that have already been built, as thumbnails with a tick. The entity
 * is queued and dequeued as it stands, so its own `path` is both the load source and the queue
 * key. Selection is read from and written to the shared `WirelessSendFile` queue only, with no
 * local set.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessPhotoAlbumBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType

class WirelessPhoneAlbumAdapter (context: Context) : BaseRvAdapter<FileInfoEntity, AdapterWirdlessPhotoAlbumBinding>(){

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessPhotoAlbumBinding {
        return AdapterWirdlessPhotoAlbumBinding.inflate(from,parent,false)
    }

    override fun bindView(
        binding: AdapterWirdlessPhotoAlbumBinding,
        entity: FileInfoEntity,
        position: Int
    ) {
        // A content URI is parsed into a Uri for Glide, and any other path is passed as a string.
        if(PictureMimeType.isContent(entity.path)){
            ImageGlideUtils.glideLoad(context,Uri.parse(entity.path),binding.ivAlbum)
        }else{
            ImageGlideUtils.glideLoad(context,entity.path,binding.ivAlbum)
        }
        // The tick is recomputed from the queue on every bind, so recycled rows cannot carry over
        // a stale state.
        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(entity.path)
        binding.root.setOnClickListener {
            // A queued path is removed and an unqueued one is added, with the same entity object
            // passed to the queue both times.
            if(WirelessSendFile.isFileInfoMapFile(entity.path)){
                WirelessSendFile.deleteFileInfo(entity)
                binding.ivSelect.isSelected = false
            }else{
                WirelessSendFile.addFileInfo(entity)
                binding.ivSelect.isSelected = true
            }
        }
    }
}
