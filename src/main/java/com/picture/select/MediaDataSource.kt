/*
 * Four functions query the device's audio or video through PictureSelector, from either a Context
 * or a Fragment, and pass the list of LocalMedia to result. They differ only in the mime type and
 * the host.
 */
package com.picture.select

import android.content.Context
import androidx.fragment.app.Fragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia

/** The device's audio, through PictureSelector's media query; result gets the list on the main thread. */
fun audioDataSource(context: Context, result: (List<LocalMedia>) -> Unit) {
    PictureSelector.create(context).dataSource(SelectMimeType.ofAudio()).obtainMediaData { result(it) }
}

fun audioDataSource(fragment: Fragment, result: (List<LocalMedia>) -> Unit) {
    PictureSelector.create(fragment).dataSource(SelectMimeType.ofAudio()).obtainMediaData { result(it) }
}

/** The device's videos, as audioDataSource. */
fun videoDataSource(context: Context, result: (List<LocalMedia>) -> Unit) {
    PictureSelector.create(context).dataSource(SelectMimeType.ofVideo()).obtainMediaData { result(it) }
}

/**
 * Unlike the Fragment audio query, this one is an extension, called as fragment.videoDataSource {
 * }, so both video functions share a name without clashing.
 */
fun Fragment.videoDataSource(result: (List<LocalMedia>) -> Unit) {
    PictureSelector.create(this).dataSource(SelectMimeType.ofVideo()).obtainMediaData { result(it) }
}
