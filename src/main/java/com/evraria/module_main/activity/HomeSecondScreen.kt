/*
 * Shows a list of file categories and opens the matching wireless-send screen when a row is
 * tapped. It also offers a QR-code scan entry: tapping the text view asks for the camera
 * permission, then launches CaptureActivity through the startActivityFile launcher. When the scan
 * returns a non-empty "codedContent" extra, that text is handed to WirelessSendProActivity and
 * this screen closes. The list adapter is built lazily and bound to the RecyclerView in initView.
 */
package com.evraria.module_main.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.module_main.adapter.HomeSecondRy
import com.evraria.module_main.data.FileClassifyData
import com.evraria.module_main.databinding.ActivityMainHomeSecondScreenBinding
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.activity.WirelessSendAlbumActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendApkActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAudioActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendContactsActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendProActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendVideoActivity
import com.yzq.zxinglibrary.android.CaptureActivity

class HomeSecondScreen : BaseViewModelActivity<ActivityMainHomeSecondScreenBinding, BaseViewModel>() {
    /**
     * Built on first access, which happens in initView when it is set as the RecyclerView adapter.
     */
    private val homeSecondRy by lazy {
    HomeSecondRy(this)
}

    /**
     * Nothing in this class reads the model.
     */
    override fun createViewModel(): BaseViewModel {
    return BaseViewModel()
}

override fun createViewBinding(): ActivityMainHomeSecondScreenBinding {
    return ActivityMainHomeSecondScreenBinding.inflate(layoutInflater)
}


    /**
     * Binds the category list and both click handlers.
     */
    override fun initView() {
        binding.homeSecondRy.apply {
            adapter = homeSecondRy
            layoutManager = LinearLayoutManager(this@HomeSecondScreen)
        }
        homeSecondRy.setOnListClickListener(object : BaseRvAdapter.OnListClickListener<FileClassifyData> {
            override fun itemClick(view: View, position: Int, data: FileClassifyData) {
                // Routing goes by row position, not by the data item, so reordering the adapter's
                // rows changes which screen opens. Positions 0 to 4 open the apk, album, video,
                // audio and contacts send screens; any other position does nothing.
                when (position) {
                    0 -> {
                        startOrdinaryJump(WirelessSendApkActivity::class.java)
                    }
                    1 -> {
                        startOrdinaryJump(WirelessSendAlbumActivity::class.java)
                    }
                    2 -> {
                        startOrdinaryJump(WirelessSendVideoActivity::class.java)
                    }
                    3 -> {
                        startOrdinaryJump(WirelessSendAudioActivity::class.java)
                    }
                    4 -> {
                        startOrdinaryJump(WirelessSendContactsActivity::class.java)
                    }
                }
            }
        })
        // 请求相机权限后打开二维码扫描
        binding.homeSecondTv.setOnFastClickListener {
            // The scanner opens once the camera permission is granted.
            requestPermission(
                mutableListOf(Manifest.permission.CAMERA to ""),
                "需要获取手机的相机权限用于二维码扫描进行数据传输",
                job = {
                    val intent = Intent(this, CaptureActivity::class.java)
                    startActivityFile.launch(intent)
                })
        }
    }

    /**
     * Registered as a field initializer because AndroidX requires launchers to be registered
     * before the activity reaches STARTED.
     */
    private val startActivityFile = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // 扫码结果
            val codedContent = result.data?.getStringExtra("codedContent")
            // A cancelled scan, a missing extra or an empty string leaves this screen open with
            // nothing started.
            if (codedContent == null || codedContent.isEmpty()) {
                return@registerForActivityResult
            } else {
                // finish runs after the start call, so going back from the send screen skips this
                // one.
                WirelessSendProActivity.start(this,codedContent)
                finish()
            }
        }
    }
}
