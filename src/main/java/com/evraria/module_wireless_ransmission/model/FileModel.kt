/*
 * Sits between the record screens and FileClassRepo. Reads are exposed as LiveData built once from
 * the repo's flows, and each write is launched on the IO dispatcher within viewModelScope, so
 * pending writes are cancelled when the model is cleared.
 */
package com.evraria.module_wireless_ransmission.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import com.evraria.module_wireless_ransmission.room.FileClassRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The sent and received records: lists that follow the database, changes made off the main thread. */
class FileModel : BaseViewModel() {
    private val repo by lazy { FileClassRepo.getInstance() }
    /**
     * asLiveData collects the flow only while the LiveData has an active observer, and lazy makes
     * every caller share this one instance.
     */
    private val allFileData by lazy { repo.getAllFile().asLiveData() }
    private val allFileReceiveData by lazy { repo.getAllFileReceive().asLiveData() }

    fun getAllFile(): LiveData<List<FileEntity>> = allFileData

    fun getAllFileReceive(): LiveData<List<FileEntityReceive>> = allFileReceiveData

    fun insertFile(bean: FileEntity) {
        // Kept off the main thread, which Room rejects for database work by default.
        viewModelScope.launch(Dispatchers.IO) { repo.insertFile(bean) }
    }

    fun deleteFile(bean: FileEntity) {
        viewModelScope.launch(Dispatchers.IO) { repo.deleteOneFile(bean) }
    }

    fun insertFileReceive(bean: FileEntityReceive) {
        viewModelScope.launch(Dispatchers.IO) { repo.insertFileReceive(bean) }
    }

    fun deleteFileReceive(bean: FileEntityReceive) {
        viewModelScope.launch(Dispatchers.IO) { repo.deleteOneFileReceive(bean) }
    }
}
