package com.evraria.module_wireless_ransmission.util

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ThreadUtils
import com.evraria.lib_base.BaseApplication
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import java.io.File

/** The send queue, keyed by path, and where received files are saved. */
object WirelessSendFile {
    /** The fileType of apps. */
    const val apk = 4

    val fileInfoMap: MutableMap<String, FileInfoEntity> = LinkedHashMap()

    /** Changes with every add or delete: the choosers' counts follow it. */
    val queueChange = MutableLiveData<Int>()

    val savePath: File
        get() = File(BaseApplication.getApplication().getExternalFilesDir(null), "receive")

    fun addFileInfo(info: FileInfoEntity) {
        fileInfoMap[info.path] = info
        changed()
    }

    fun deleteFileInfo(info: FileInfoEntity) {
        fileInfoMap.remove(info.path)
        changed()
    }

    fun isFileInfoMapFile(path: String?) = fileInfoMap.containsKey(path)

    fun isFileInfoMapExist() = fileInfoMap.isNotEmpty()

    private fun changed() {
        if (ThreadUtils.isMainThread()) queueChange.value = fileInfoMap.size
        else queueChange.postValue(fileInfoMap.size)
    }
}
