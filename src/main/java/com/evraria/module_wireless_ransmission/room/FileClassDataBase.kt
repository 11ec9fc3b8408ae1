/*
 * Room database holding the FileEntity and FileEntityReceive tables behind one DAO. getDataBase
 * builds one instance against the application context on first call and reuses it, using a
 * double-checked lock so that concurrent first calls build it only once.
 */
package com.evraria.module_wireless_ransmission.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evraria.lib_base.BaseApplication
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive

/**
 * The builder adds no migrations, so raising this version without one makes Room fail to open a
 * database file written at an older version.
 */
@Database(entities = [FileEntity::class, FileEntityReceive::class]/*所有 @Entity 数据库类*/, version = 5 /*数据库版本号*/, exportSchema = false)
abstract class FileClassDataBase : RoomDatabase() {

    /**
     * 数据库访问对象
     */
    abstract fun dao(): FileClassDao

    companion object {
        /**
         * Volatile, so an instance written inside the lock is seen by threads reading it on the
         * unlocked fast path.
         */
        @Volatile
        private var INSTANCE: FileClassDataBase? = null

        /**
         * Renaming this opens a different file, leaving data in the old one unreachable.
         */
        private const val RoomDatabaseName = "fileClass.db"

        /**
         * 获取 数据库
         * 单例模式
         * @return FileClassDataBase
         */
        fun getDataBase(): FileClassDataBase {
            return INSTANCE
                ?: synchronized(this) {
                    // A second check inside the lock returns from getDataBase if another thread
                    // built the instance while this one waited.
                    INSTANCE?.let { return it }
                    // 拿到全局的Application
                    val app = BaseApplication.getApplication()

                    // 构建数据库
                    val instance: FileClassDataBase =
                        // 创建一个构建 FileClassDataBase 的Builder
                        Room.databaseBuilder(
                            app,
                            FileClassDataBase::class.java,
                            RoomDatabaseName
                        )
                            // 构建
                            .build()
                    INSTANCE = instance
                    instance
                }
        }
    }
}
