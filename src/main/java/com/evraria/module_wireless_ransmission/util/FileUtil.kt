package com.evraria.module_wireless_ransmission.util

import com.evraria.module_wireless_ransmission.entity.FileSelectEntity

/**
 * Record rows ticked for deletion, keyed by name, and allSelected: whether the last select-all left
 * everything selected.
 */
open class FileSelection {
    val fileSelectMap: MutableMap<String, FileSelectEntity> = LinkedHashMap()
    var allSelected = false
        private set

    fun addFileSelectEntity(entity: FileSelectEntity) {
        fileSelectMap[entity.name] = entity
    }

    fun deleteFileSelectEntity(entity: FileSelectEntity) {
        fileSelectMap.remove(entity.name)
    }

    fun isContainFile(name: String?) = fileSelectMap.containsKey(name)

    fun updateAllSelected(value: Boolean) {
        allSelected = value
    }
}

/** The selection among sent records. */
object FileUtil : FileSelection()
