/*
 * Shows five fixed icons, each paired with a short key such as "contacts" or "apk", and reports
 * taps on an icon to the click listener held by BaseRvAdapter.
 */
package com.evraria.module_main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_main.R
import com.evraria.module_main.databinding.AdapterPhoneSendBinding

/**
 * In each Pair, second is the drawable that is shown and first is never drawn; first only reaches
 * the click listener as part of the entity.
 */
class MainPhoneSendAdapter(context : Context) : BaseRvAdapter<Pair<String, Int>, AdapterPhoneSendBinding>(mutableListOf(
    "contacts" to R.drawable.ic_phone_send_contacts,
    "image" to R.drawable.ic_phone_send_image,
    "video" to R.drawable.ic_phone_send_video,
    "audio" to R.drawable.ic_phone_send_audio,
    "apk" to R.drawable.ic_phone_send_apk,
)
) {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): AdapterPhoneSendBinding {
        return AdapterPhoneSendBinding.inflate(from, parent, false)
    }

    override fun bindView(
        binding: AdapterPhoneSendBinding,
        entity: Pair<String, Int>,
        position: Int
    ) {
        binding.ivIcon.setImageResource(entity.second)
        // Only the icon takes the click, not the rest of the item layout.
        binding.ivIcon.setOnClickListener {
            mItemClickListener.itemClick(it, position, entity)
        }
    }

}
