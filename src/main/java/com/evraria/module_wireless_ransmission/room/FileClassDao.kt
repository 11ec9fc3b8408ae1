/*
 * The Room DAO for the two record tables, FileEntity for sent files and FileEntityReceive for
 * received ones. Each table has insert, update by name, read all as a Flow, read one, delete by
 * name and delete all. Apart from the Flow reads, these are plain blocking calls, so callers run
 * them off the main thread.
 */
package com.evraria.module_wireless_ransmission.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import kotlinx.coroutines.flow.Flow

@Dao
interface FileClassDao {

    @Insert
    fun insertFile(bean: FileEntity)

    /**
     * Matches on name, so every sent row with that name is updated.
     */
    @Query("UPDATE FileEntity SET path = :path, fileType = :fileType, size = :size WHERE name = :name")
    fun updateFile(path: String, fileType: Int, size: Long, name: String)

    /**
     * The flow emits again whenever the FileEntity table changes.
     */
    @Query("SELECT * FROM FileEntity")
    fun findAllFile(): Flow<List<FileEntity>>

    @Query("SELECT * FROM FileEntity WHERE path = :path LIMIT 1")
    fun selectOneFile(path: String): FileEntity

    /**
     * Removes every row carrying that name, not one row.
     */
    @Query("DELETE FROM FileEntity WHERE name = :name")
    fun delete(name: String)

    @Query("DELETE FROM FileEntity")
    fun deleteAll()

    @Insert
    fun insertFileReceive(bean: FileEntityReceive)

    @Query("UPDATE FileEntityReceive SET type = :type, size = :size, number = :number WHERE name = :name")
    fun updateFileReceive(type: Int, size: Long, number: Int, name: String)

    @Query("SELECT * FROM FileEntityReceive")
    fun findAllFileReceive(): Flow<List<FileEntityReceive>>

    /**
     * LIMIT 1 picks one row when several share the name.
     */
    @Query("SELECT * FROM FileEntityReceive WHERE name = :name LIMIT 1")
    fun selectOneFileReceive(name: String): FileEntityReceive

    @Query("DELETE FROM FileEntityReceive WHERE name = :name")
    fun deleteFileReceive(name: String)

    @Query("DELETE FROM FileEntityReceive")
    fun deleteAllFileReceive()
}
