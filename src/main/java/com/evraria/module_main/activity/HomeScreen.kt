/*
 * The home screen: a horizontal row of send categories from MainPhoneSendAdapter, plus five
 * buttons leading to the send, receive, transfer and record screens. initView runs after the base
 * class has set binding and model, and wires every click. Each button goes through
 * setOnFastClickListener, so a second tap within 500 ms is ignored. Both record buttons open the
 * same screen, told apart only by the title they pass.
 */
package com.evraria.module_main.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.module_main.adapter.MainPhoneSendAdapter
import com.evraria.module_main.databinding.ActivityMainHomeScreenBinding
import com.evraria.module_wireless_ransmission.activity.WirelessReceiverQrActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAlbumActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendApkActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAudioActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendContactsActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendVideoActivity

/** 首页: the send icons, then the entries to sending, receiving, transferring and the records. */
class HomeScreen : BaseViewModelActivity<ActivityMainHomeScreenBinding, BaseViewModel>() {
    /**
     * Lazy, so the adapter is built on first use in initView, when the activity is already a valid
     * context.
     */
    private val phoneSendAdapter by lazy { MainPhoneSendAdapter(this) }

    override fun createViewModel(): BaseViewModel = BaseViewModel()

    override fun createViewBinding() = ActivityMainHomeScreenBinding.inflate(layoutInflater)

    override fun initView() {
        binding.rvPhoneSend.apply {
            adapter = phoneSendAdapter
            layoutManager = LinearLayoutManager(this@HomeScreen, RecyclerView.HORIZONTAL, false)
        }
        phoneSendAdapter.setOnListClickListener(object : BaseRvAdapter.OnListClickListener<Pair<String, Int>> {
            override fun itemClick(view: View, position: Int, data: Pair<String, Int>) {
                // The pair's first element picks the send screen; a key not listed here does
                // nothing.
                when (data.first) {
                    "contacts" -> startOrdinaryJump(WirelessSendContactsActivity::class.java)
                    "image" -> startOrdinaryJump(WirelessSendAlbumActivity::class.java)
                    "video" -> startOrdinaryJump(WirelessSendVideoActivity::class.java)
                    "audio" -> startOrdinaryJump(WirelessSendAudioActivity::class.java)
                    "apk" -> startOrdinaryJump(WirelessSendApkActivity::class.java)
                }
            }
        })
        binding.tvSend.setOnFastClickListener { startOrdinaryJump(HomeSecondScreen::class.java) }
        binding.tvReceive.setOnFastClickListener { startOrdinaryJump(WirelessReceiverQrActivity::class.java) }
        binding.tvTransfer.setOnFastClickListener { startOrdinaryJump(WirelessSendActivity::class.java) }
        // The button's own layout text becomes the title, so changing that text changes which
        // records the next screen shows.
        binding.tvSentRecords.setOnFastClickListener { openRecords(binding.tvSentRecords.text.toString()) }
        binding.tvReceivedRecords.setOnFastClickListener { openRecords(binding.tvReceivedRecords.text.toString()) }
    }

    /** TwoSecondScreen shows the sent records for "发送记录" and the received ones for any other title. */
    private fun openRecords(title: String) {
        // TITLE_NAME is the extra key the records screen reads its title from.
        startActivity(Intent(this, TwoSecondScreen::class.java).putExtra("TITLE_NAME", title))
    }
}
