package com.evraria.module_wireless_ransmission.util

import com.evraria.module_wireless_ransmission.entity.FileSelectEntity

/**
 * Record rows ticked for deletion, keyed by name, and temp: whether the last select-all left
 * everything selected.
 */
open class FileSelection {
    val fileSelectMap: MutableMap<String, FileSelectEntity> = LinkedHashMap()
    var temp = false
        private set

    fun addFileSelectEntity(entity: FileSelectEntity) {
        fileSelectMap[entity.name] = entity
    }

    fun deleteFileSelectEntity(entity: FileSelectEntity) {
        fileSelectMap.remove(entity.name)
    }

    fun isContainFile(name: String?) = fileSelectMap.containsKey(name)

    fun updateTemp(value: Boolean) {
        temp = value
    }
}

/** The selection among sent records. */
object FileUtil : FileSelection()
