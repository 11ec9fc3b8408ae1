/*
 * Forwards calls for the FileEntity and FileEntityReceive tables to the DAO, with one method per
 * operation. Each method passes selected fields of the bean rather than the whole object, except
 * the inserts. The DAO's methods are not suspend functions, so these calls run on the caller's
 * thread, while the two getAll methods return Flows for collectors. One shared repository comes
 * from getInstance, and building it opens the database.
 */
package com.evraria.module_wireless_ransmission.room

import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import kotlinx.coroutines.flow.Flow
import kotlin.jvm.JvmStatic

class FileClassRepo {
    // 数据库访问对象dao
    private val fileDao: FileClassDao = FileClassDataBase.getDataBase().dao()

    /**
     * 插入
     */
    fun insertFile(bean: FileEntity) {
        fileDao.insertFile(bean)
    }

    /**
     * 修改
     */
    fun updateFile(bean: FileEntity) {
        // Only path, fileType, size and name reach the DAO, in that order, which must match its
        // parameter order.
        fileDao.updateFile(bean.path, bean.fileType, bean.size, bean.name)
    }

    /**
     * 获取所有数据
     * @return Flow<List<FileEntity>>
     */
    fun getAllFile(): Flow<List<FileEntity>> {
        return fileDao.findAllFile()
    }

    /**
     * 查询
     */
    fun selectFile(bean: FileEntity): FileEntity {
        // Looks up by path alone; other fields of bean do not affect the result.
        return fileDao.selectOneFile(bean.path)
    }

    /**
     * 按名称删除
     */
    fun deleteOneFile(bean: FileEntity){
        // Only bean.name is passed, so the row to delete is chosen by name, not by path.
        fileDao.delete(bean.name)
    }

    /**
     * 删除全部
     */
    fun deleteAllFile(){
        fileDao.deleteAll()
    }





    /**
     * 插入
     */
    fun insertFileReceive(bean: FileEntityReceive) {
        fileDao.insertFileReceive(bean)
    }

    /**
     * 修改
     */
    fun updateFileReceive(bean: FileEntityReceive) {
        // Passes type, size, number and name, in that order.
        fileDao.updateFileReceive(bean.type, bean.size,bean.number, bean.name)
    }

    /**
     * 获取所有数据
     * @return Flow<List<FileEntityReceive>>
     */
    fun getAllFileReceive(): Flow<List<FileEntityReceive>> {
        return fileDao.findAllFileReceive()
    }

    /**
     * 查询
     */
    fun selectFileReceive(bean: FileEntityReceive): FileEntityReceive {
        // Unlike selectFile, which uses path, this looks up by name alone.
        return fileDao.selectOneFileReceive(bean.name)
    }

    /**
     * 按名称删除
     */
    fun deleteOneFileReceive(bean: FileEntityReceive) {
        fileDao.deleteFileReceive(bean.name)
    }

    /**
     * 删除全部
     */
    fun deleteAllFileReceive() {
        fileDao.deleteAllFileReceive()
    }

    companion object {

        /**
         * 静态的单例模式
         * 使用了双重检验锁定机制来确保在多线程环境中正确地创建单例实例
         */
        @Volatile
        private var instance: FileClassRepo? = null

        /**
         * 返回全局唯一的 FileClassRepo 单例实例
         * @return 全局唯一的 FileClassRepo 单例实例
         */
        @JvmStatic
        fun getInstance(): FileClassRepo =
            instance ?: synchronized(this) {
                //判断是否存在实例，如果没有就创建新的
                instance ?: FileClassRepo().also { instance = it }
            }
    }
}
