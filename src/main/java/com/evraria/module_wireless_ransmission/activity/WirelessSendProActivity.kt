/*
 * Sends the queued files to a receiver and shows their progress. initView reads the JSON address
 * from the intent and starts SocketManager.sendFile on a plain thread with the shared
 * WirelessSendFile.fileInfoMap. It then lists a copy of the map's entries and records each one
 * through the FileModel. Progress arrives as EventBus EventEntity messages, which event() handles
 * on the main thread. The shared map is cleared when the final code arrives and again in
 * onDestroy, so a later selection starts empty.
 */
package com.evraria.module_wireless_ransmission.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.evraria.lib_base.entity.EventEntity
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_wireless_ransmission.adapter.WirelessSendProAdapter
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessSendProBinding
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.entity.IpPortEntity
import com.evraria.module_wireless_ransmission.model.FileModel
import com.evraria.module_wireless_ransmission.util.SocketManager
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *    desc   : 无线传输 传输进度界面
 *
 */
class WirelessSendProActivity :
    BaseViewModelActivity<ActivityWirdlessSendProBinding, FileModel>() {

    companion object {
        /**
         * ipPortJson is a JSON string that initView parses into IpPortEntity, not a bare address.
         */
        fun start(context: Context, ipPortJson: String) {
            val intent = Intent(context, WirelessSendProActivity::class.java).apply {
                putExtra("SEND_ID_WIRELESS", ipPortJson)
            }
            context.startActivity(intent)
        }
    }


    private val progressAdapter: WirelessSendProAdapter by lazy { WirelessSendProAdapter(this) }

    private var adapterPosition = -1

    override fun createViewBinding(): ActivityWirdlessSendProBinding {
        return ActivityWirdlessSendProBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): FileModel {
        return FileModel()
    }

    override fun initView() {
        // Registered before the early return below so that onDestroy, which always unregisters,
        // finds this subscriber registered.
        EventBus.getDefault().register(this)
        val text = intent.getStringExtra("SEND_ID_WIRELESS")
        // Without the extra there is nothing to connect to, so the screen closes.
        if (text.isNullOrEmpty()){
            finish()
            return
        }
        val entity = GsonUtils.getGson().fromJson(text, IpPortEntity::class.java)
        showLoadingDialog()
        // Sending blocks, so it runs on its own thread; it reads the live shared map, not the list
        // built below.
        Thread {
            val manager = SocketManager()
            manager.sendFile(WirelessSendFile.fileInfoMap, entity.ipText, entity.port)
        }.start()
        // A separate list keeps the adapter's rows when the shared map is cleared later.
        val listData = ArrayList<FileInfoEntity>()
        WirelessSendFile.fileInfoMap.keys.forEach {
            WirelessSendFile.fileInfoMap[it]?.let { info -> listData.add(info) }
        }
        binding.rvFile.adapter = progressAdapter
        binding.rvFile.layoutManager = LinearLayoutManager(this)
        progressAdapter.refreshData(listData)
        listData.forEach {
            val fileEntity = FileEntity(it.path, it.fileType, it.name, it.size)
            // Each listed file is stored as a FileEntity with the same path, type, name and size.
            model.insertFile(fileEntity)
        }
        hideLoadingDialog()
    }

    /**
     * Codes are checked independently. 1000 shows the data as the current name and resets the bar.
     * 1001 only logs. 1002 needs data whose text is an integer such as "42", since toInt parses it
     * for the bar. 1003 fills the bar to 100, and 1004 empties the shared map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(eventBusEntity: EventEntity) {
        if (eventBusEntity.code == 1000) {
            LogUtils.d(eventBusEntity.data.toString())

            binding.tvName.text = eventBusEntity.data.toString()
            binding.sbProgress.progress = 0

        }
        if (eventBusEntity.code == 1001) {
            LogUtils.e(eventBusEntity.data.toString())
        }
        if (eventBusEntity.code == 1002) {
            val progress = eventBusEntity.data.toString()
            binding.sbProgress.progress = progress.toInt()
        }
        if (eventBusEntity.code == 1003) {
            LogUtils.d("完成")
            binding.sbProgress.progress = 100
        }
        if (eventBusEntity.code == 1004) {
            LogUtils.d("全部完成")
            WirelessSendFile.fileInfoMap.clear()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing here as well covers leaving the screen before the final event arrives.
        WirelessSendFile.fileInfoMap.clear()
        EventBus.getDefault().unregister(this)
    }


}
