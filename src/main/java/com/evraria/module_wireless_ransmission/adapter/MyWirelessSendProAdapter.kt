/*
 * Shows files as selectable rows, with selection held by name in FileUtil rather than FileUtilNew.
 * Each row takes its icon from the entity's fileType and its size text from PictureFileUtils, and
 * is marked when FileUtil already holds its name. Tapping calls updateAllSelected(false) before
 * toggling. Both branches pass a new FileSelectEntity built from fileType, name and size, so add
 * and delete receive equal values.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.AdapterFileRecevierNewBinding
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileSelectEntity
import com.evraria.module_wireless_ransmission.util.FileUtil
import com.luck.picture.lib.utils.PictureFileUtils

class MyWirelessSendProAdapter(context: Context) : BaseRvAdapter<FileEntity, AdapterFileRecevierNewBinding>() {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterFileRecevierNewBinding {
        return AdapterFileRecevierNewBinding.inflate(from, parent, false)
    }

    override fun bindView(binding: AdapterFileRecevierNewBinding, entity: FileEntity, position: Int) {
        binding.tvApkName.text = entity.name
        binding.ivIcon.setImageResource(getIconResId(entity.fileType))
        binding.tvApkSize.text = PictureFileUtils.formatFileSize(entity.size)

        // Rows are matched by name alone, so entries with the same name show the same check state.
        binding.ivSelect.isSelected = FileUtil.isContainFile(entity.name)

        binding.root.setOnClickListener {
            // This reset runs on every tap, before the membership test below decides between add
            // and delete.
            FileUtil.updateAllSelected(false)
            if (!FileUtil.isContainFile(entity.name)) {
                val fileSelectEntity = FileSelectEntity(entity.fileType, entity.name, entity.size)
                FileUtil.addFileSelectEntity(fileSelectEntity)
                binding.ivSelect.isSelected = true
            } else {
                val fileSelectEntity = FileSelectEntity(entity.fileType, entity.name, entity.size)
                FileUtil.deleteFileSelectEntity(fileSelectEntity)
                binding.ivSelect.isSelected = false
            }

        }
    }

    /**
     * Uses the same code table as the receiving list: 10 maps to the zip icon, and 6, 0 or any
     * other unlisted code maps to the unknown icon.
     */
    private fun getIconResId(type: Int): Int {
        return when (type) {
            3 -> {R.drawable.ic_wireless_phone}
            2 -> {R.drawable.ic_wireless_video}
            5 -> {R.drawable.ic_wireless_audio}
            1 -> {R.drawable.ic_contacts_icon}
            4 -> {R.drawable.ic_apk_icon}
            7 -> {R.drawable.ic_wireless_txt}
            8 -> {R.drawable.ic_wireless_word}
            9 -> {R.drawable.ic_wireless_pdf}
            10 -> {R.drawable.ic_wireless_zip}
            else -> {R.drawable.ic_wireless_unknow}
        }
    }


}
