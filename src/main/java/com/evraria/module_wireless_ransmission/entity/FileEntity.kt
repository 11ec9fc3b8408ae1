package com.evraria.module_wireless_ransmission.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A sent file's record. */
@Entity
data class FileEntity(var path: String, var fileType: Int, var name: String, var size: Long) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /** A record known by name alone, as the deletes by name use it. */
    @Ignore
    constructor(fileType: Int, name: String, size: Long) : this("", fileType, name, size)
}
