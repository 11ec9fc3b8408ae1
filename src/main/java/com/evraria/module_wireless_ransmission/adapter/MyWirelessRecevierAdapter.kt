/*
 * Lists received files and lets the user pick them, with choices held by name in FileUtilNew.
 * Binding shows the name, a byte size scaled to a readable unit and an icon chosen from the
 * numeric type code, then marks the row if FileUtilNew already holds that name. A tap first calls
 * updateAllSelected(false) and then toggles the entry, building a fresh FileSelectEntity from
 * type, name and size in either branch.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.blankj.utilcode.util.ConvertUtils
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.AdapterFileRecevierNewBinding
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import com.evraria.module_wireless_ransmission.entity.FileSelectEntity
import com.evraria.module_wireless_ransmission.util.FileUtilNew

class MyWirelessRecevierAdapter(context: Context) : BaseRvAdapter<FileEntityReceive, AdapterFileRecevierNewBinding>() {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterFileRecevierNewBinding {
        return AdapterFileRecevierNewBinding.inflate(from, parent, false)
    }

    override fun bindView(binding: AdapterFileRecevierNewBinding, entity: FileEntityReceive, position: Int) {
        binding.tvApkName.text = entity.name
        binding.tvApkSize.text = ConvertUtils.byte2FitMemorySize(entity.size)
        binding.ivIcon.setImageResource(getIconResId(entity.type))

        // Selection is keyed only by name, so two received files with the same name share one
        // check state.
        binding.ivSelect.isSelected = FileUtilNew.isContainFile(entity.name)

        binding.root.setOnClickListener {
            FileUtilNew.updateAllSelected(false)
            if (!FileUtilNew.isContainFile(entity.name)) {
                val fileSelectEntity = FileSelectEntity(entity.type, entity.name, entity.size)
                FileUtilNew.addFileSelectEntity(fileSelectEntity)
                binding.ivSelect.isSelected = true
            } else {
                val fileSelectEntity = FileSelectEntity(entity.type, entity.name, entity.size)
                FileUtilNew.deleteFileSelectEntity(fileSelectEntity)
                binding.ivSelect.isSelected = false
            }

        }
    }

    /**
     * Maps the numeric type codes to drawables. For example, 8 gives the word icon, while 6 and
     * any unlisted code fall to the unknown icon.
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
