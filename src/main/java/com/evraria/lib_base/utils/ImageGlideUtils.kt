package com.evraria.lib_base.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageGlideUtils {

    /**
     * Loads any model Glide takes (Bitmap, drawable resource id, Drawable, Uri, path) into imageView.
     */
    fun glideLoad(context: Context, model: Any?, imageView: ImageView) {
        Glide.with(context).load(model).into(imageView)
    }
}
