package com.evraria.module_wireless_ransmission.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A received file's record; number is how many files its batch held. */
@Entity
data class FileEntityReceive(var type: Int, var name: String, var size: Long, var number: Int) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @Ignore
    constructor(type: Int, name: String, size: Long) : this(type, name, size, 0)
}
