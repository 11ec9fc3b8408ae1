/*
 * Lists `WirelessTitleEntity` items with a name, a human-readable size, and an icon chosen from
 * the numeric type. Taps are not handled here: each one is forwarded to `mItemClickListener` with
 * the view, position, and entity. No selection state is kept.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.blankj.utilcode.util.ConvertUtils
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.AdapterFileRecevierBinding
import com.evraria.module_wireless_ransmission.entity.WirelessTitleEntity

class WirelessRecevierAdapter (context: Context) : BaseRvAdapter<WirelessTitleEntity,AdapterFileRecevierBinding>(){

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterFileRecevierBinding {
        return AdapterFileRecevierBinding.inflate(from,parent,false)
    }

    override fun bindView(
        binding: AdapterFileRecevierBinding,
        entity: WirelessTitleEntity,
        position: Int
    ) {
        binding.tvApkName.text = entity.name
        // The unit is picked from the byte count, so 1536 bytes is shown in KB rather than as a
        // raw byte number.
        binding.tvApkSize.text = ConvertUtils.byte2FitMemorySize(entity.size)
        binding.ivIcon.setImageResource(getIconResId(entity.type))

        binding.root.setOnClickListener {
            // The position passed is the one captured when this row was last bound.
            mItemClickListener.itemClick(it, position, entity);
        }
    }

    /**
     * The codes match those set by the other adapters: 1 for contact JSON, 2 for video, and 7 to
     * 10 for txt, Word, PDF, and zip. Type 6, given to files with unmatched extensions, and any
     * other unlisted value fall to the unknown icon. For example, 8 gives the Word icon.
     */
    private fun getIconResId(type: Int): Int {
        return when (type) {
            3 -> R.drawable.ic_wireless_phone
            2 -> R.drawable.ic_wireless_video
            5 -> R.drawable.ic_wireless_audio
            4 -> R.drawable.ic_apk_icon
            1 -> R.drawable.ic_contacts_icon
            10 -> R.drawable.ic_wireless_zip
            9 -> R.drawable.ic_wireless_pdf
            8 -> R.drawable.ic_wireless_word
            7 -> R.drawable.ic_wireless_txt
            else -> R.drawable.ic_wireless_unknow
        }
    }

}
