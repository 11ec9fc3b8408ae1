/*
 * Binds each FileInfoEntity in a send list to a row showing its name, icon and formatted size.
 * getViewBinding inflates the row and bindView fills it. The icon comes either from the entity's
 * own drawable or, when that is null, from a fixed mapping of the numeric file type to a drawable
 * resource.
 */
package com.evraria.module_wireless_ransmission.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessSendBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.luck.picture.lib.utils.PictureFileUtils

class WirelessSendProAdapter(context: Context) :
    BaseRvAdapter<FileInfoEntity, AdapterWirelessSendBinding>() {

    /**
     * Inflates with attachToRoot false, so the row is not added to parent here; parent only
     * supplies the layout params.
     */
    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterWirelessSendBinding = AdapterWirelessSendBinding.inflate(from, parent, false)

    override fun bindView(
        binding: AdapterWirelessSendBinding,
        entity: FileInfoEntity,
        position: Int
    ) {
        binding.tvName.text = entity.name
        // A null drawable means the icon is picked by type code; otherwise Glide loads the
        // entity's drawable into the same image view.
        if (entity.drawable == null) {
            binding.ivIcon.setImageResource(getIconResId(entity.fileType))
        } else {
            val drawable = entity.drawable
            ImageGlideUtils.glideLoad(context, drawable, binding.ivIcon)
        }
        // formatFileSize turns the raw size into readable text.
        binding.tvSize.text = PictureFileUtils.formatFileSize(entity.size)
    }

    /**
     * Any code not listed, for example 6 or 0, falls through to the unknown icon.
     */
    private fun getIconResId(type: Int): Int {
        return when (type) {
            1 -> R.drawable.ic_contacts_icon
            2 -> R.drawable.ic_wireless_video
            3 -> R.drawable.ic_wireless_phone
            4 -> R.drawable.ic_apk_icon
            5 -> R.drawable.ic_wireless_audio
            7 -> R.drawable.ic_wireless_txt
            8 -> R.drawable.ic_wireless_word
            9 -> R.drawable.ic_wireless_pdf
            10 -> R.drawable.ic_wireless_zip
            else -> R.drawable.ic_wireless_unknow
        }
    }

}
