/*
 * Lets the user pick files to send across six category tabs and then scan a code to begin the
 * transfer. initTab builds the tab strip, and initView pairs each tab position with a fragment in
 * the same order, swapping that fragment into the vpType container when its tab is selected. The
 * confirm button needs at least one entry in WirelessSendFile's shared selection and then the
 * camera permission before the scanner opens with request code 1. onActivityResult reads the
 * scanned text and hands it to WirelessSendProActivity.
 */
package com.evraria.module_wireless_ransmission.activity

import android.Manifest
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessSendBinding
import com.evraria.module_wireless_ransmission.fragment.WirelessApkFragment
import com.evraria.module_wireless_ransmission.fragment.WirelessAudioFragment
import com.evraria.module_wireless_ransmission.fragment.WirelessContantFragment
import com.evraria.module_wireless_ransmission.fragment.WirelessFileFragment
import com.evraria.module_wireless_ransmission.fragment.WirelessLocalVideoFragment
import com.evraria.module_wireless_ransmission.fragment.WirelessPhotoAlbumFragment
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.yzq.zxinglibrary.android.CaptureActivity

/**@Description: 传送文件界面*/
class WirelessSendActivity : BaseViewModelActivity<ActivityWirdlessSendBinding, BaseViewModel>() {
    override fun createViewModel(): BaseViewModel = BaseViewModel()

    override fun createViewBinding() = ActivityWirdlessSendBinding.inflate(layoutInflater)

    override fun initView() {
        // Tabs are added before the selection listener is registered, so the first tab's automatic
        // selection does not trigger a replace; the first fragment is shown explicitly below
        // instead.
        initTab()

        // The list order must match the tab labels in initTab, because tab.position indexes
        // straight into it; the same instances are reused on each switch.
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(WirelessContantFragment())
        fragmentList.add(WirelessPhotoAlbumFragment())
        fragmentList.add(WirelessLocalVideoFragment())
        fragmentList.add(WirelessAudioFragment())
        fragmentList.add(WirelessApkFragment())
        fragmentList.add(WirelessFileFragment())
        //初始化显示第一个页面
        replaceFragment(fragmentList[0])
        binding.tbType.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                replaceFragment(fragmentList[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
        binding.btnOk.setOnClickListener {
            if (WirelessSendFile.isFileInfoMapExist()) {
                requestPermission(this, mutableListOf(Manifest.permission.CAMERA to "")) {
                    startActivityForResult(Intent(this@WirelessSendActivity, CaptureActivity::class.java), 1)
                }
            } else toastShort("请选择文件")
        }
    }

    //选中相应的fragment
    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.vpType, fragment)
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 matches the scanner launch in btnOk's listener; an empty or missing codedContent
        // returns early and keeps this screen open, otherwise the transfer screen starts and this
        // one finishes.
        if (requestCode == 1 && data != null) {
            val content = data.getStringExtra("codedContent") ?: ""
            if (content.isEmpty()) return else WirelessSendProActivity.start(this, content)
            finish()
        }
    }

    private fun initTab() {
        mutableListOf("联系人", "图片", "视频", "音频", "应用", "文件").forEach {
            val tab = binding.tbType.newTab()
            tab.text = it
            binding.tbType.addTab(tab)
        }
    }


}
