/*
 * Lists plain `File` entries with an icon picked by extension, the name, and the size. Each bind
 * builds a `FileInfoEntity` whose `fileType` comes from the extension, starting from 6. A tap adds
 * or removes that entity in the shared `WirelessSendFile` queue. No selection set is kept here, so
 * the tick always reflects the queue at bind time.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import com.blankj.utilcode.util.FileUtils
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.AdapterWirdlessFileBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.utils.PictureFileUtils
import java.io.File

class WirelessFileAdapter (context: Context) : BaseRvAdapter<File, AdapterWirdlessFileBinding>() {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirdlessFileBinding {
        return AdapterWirdlessFileBinding.inflate(from,parent,false)
    }

    override fun bindView(binding: AdapterWirdlessFileBinding, entity: File, position: Int) {
        // A content URI is turned into a file system path first, so the extension check and the
        // queued entity both use that resolved path.
        var path = entity.path
        if (PictureMimeType.isContent(path)) {
            path = PictureFileUtils.getPath(context,Uri.parse(path))
        }
        // `fileType` 6 stays only when no branch below matches. For example, "notes.pdf" becomes 9
        // with the PDF icon, while "clip.mp4" keeps 6 with the unknown icon.
        val bean = FileInfoEntity(fileName = entity.name,path = path, fileType = 6, fileSize = entity.length())
        // The `==` comparisons are case-sensitive, so an extension that differs only in case from
        // these strings falls into the unknown branch.
        if (FileUtils.getFileExtension(path) == "txt"){
            //txt
            bean.fileType = 7
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_txt,binding.ivIcon)
        }else if(FileUtils.getFileExtension(path) == "doc"){
            //doc
            bean.fileType = 8
            // "doc" and "docx" both map to type 8 and the Word icon.
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_word,binding.ivIcon)
        }else if(FileUtils.getFileExtension(path) == "docx"){
            //docx
            bean.fileType = 8
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_word,binding.ivIcon)
        }else if(FileUtils.getFileExtension(path) == "pdf"){
            //pdf
            bean.fileType = 9
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_pdf,binding.ivIcon)
        }else if(FileUtils.getFileExtension(path) == "zip"){
            //zip
            bean.fileType = 10
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_zip,binding.ivIcon)
        }else{
            //unknow
            ImageGlideUtils.glideLoad(context,R.drawable.ic_wireless_unknow,binding.ivIcon)
        }
        binding.tvApkName.text = entity.name
        // The size text is computed from the original `entity.path`.
        binding.tvApkSize.text = FileUtils.getSize(entity.path)
        binding.ivSelect.isSelected = WirelessSendFile.isFileInfoMapFile(entity.path)
        // A tap toggles by queue membership: if the path is present the entity is removed,
        // otherwise it is added, and the tick is set to match.
        binding.root.setOnClickListener {
            if(WirelessSendFile.isFileInfoMapFile(entity.path)){
                WirelessSendFile.deleteFileInfo(bean)
                binding.ivSelect.isSelected = false
            }else{
                WirelessSendFile.addFileInfo(bean)
                binding.ivSelect.isSelected = true
            }
        }
    }
}
