package com.evraria.module_wireless_ransmission.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.module_wireless_ransmission.util.WirelessSendFile

/**
 * A chooser's count of selected files. Every change of the send queue re-delivers the count, so
 * the chooser's observer counts again and its label follows.
 */
class SendApkModel : BaseViewModel() {
    private val count = MediatorLiveData<Int>()
    val selectCount: LiveData<Int> = count

    init {
        count.addSource(WirelessSendFile.queueChange) { count.value = count.value }
    }

    /** Setting the count it already holds notifies no one, so an observer that sets it does not loop. */
    fun changeCount(number: Int) {
        if (count.value != number) count.value = number
    }
}
