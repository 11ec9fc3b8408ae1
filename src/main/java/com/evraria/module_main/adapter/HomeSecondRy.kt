/*
 * Shows a fixed row of five category tiles, each an icon with a text label, and passes taps on a
 * tile to the click listener held by BaseRvAdapter.
 */
package com.evraria.module_main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_main.R
import com.evraria.module_main.data.FileClassifyData
import com.evraria.module_main.databinding.ItemHomeSecondRyBinding

/**
 * The five entries go to the base adapter at construction, so their order here is both the display
 * order and the position reported when a tile is tapped.
 */
class HomeSecondRy(context: Context) :
    BaseRvAdapter<FileClassifyData, ItemHomeSecondRyBinding>(
        mutableListOf(
            FileClassifyData(R.drawable.yingyong, "应用"),
            FileClassifyData(R.drawable.tupian, "图片"),
            FileClassifyData(R.drawable.shiping, "视频"),
            FileClassifyData(R.drawable.yingyue, "音频"),
            FileClassifyData(R.drawable.lianxi, "联系人")
        )
    ) {

    override fun getViewBinding(
        viewType: Int,
        from: LayoutInflater,
        parent: ViewGroup
    ): ItemHomeSecondRyBinding {
        return ItemHomeSecondRyBinding.inflate(from, parent, false)
    }


    override fun bindView(binding: ItemHomeSecondRyBinding, entity: FileClassifyData, position: Int) {
        binding.apply {
            secondRyIv.setImageResource(entity.image)
            secondRyTv.text = entity.text
        }
        // The listener is set on the whole tile, and a tap reports the tapped view, its position
        // and the FileClassifyData entry.
        binding.root.setOnClickListener {
            mItemClickListener.itemClick(it, position, entity)
        }
    }
}
