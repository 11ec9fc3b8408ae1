/*
 * Lets the user pick installed apps to send wirelessly. Once the installed-apps permission is
 * held, the list loads on the IO dispatcher, and the rows are filled in by a post delayed 500 ms.
 * Without the permission, a status page offers a retry that requests it first. Picks are kept in
 * the shared WirelessSendFile.fileInfoMap, which the select-all action and the count label read.
 * The model's selectCount sets the numerator of the confirm label.
 */
package com.evraria.module_wireless_ransmission.activity

import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.lifecycleScope
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.bar.TitleBar
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.lib_base.webView.HandlerAction
import com.evraria.lib_base.webView.StatusAction
import com.evraria.lib_base.webView.StatusLayout
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.adapter.WirelessApkAdapter
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessImageBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.model.SendApkModel
import com.evraria.module_wireless_ransmission.util.ApkInfosUtils
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WirelessSendApkActivity : BaseViewModelActivity<ActivityWirdlessImageBinding, SendApkModel>(), StatusAction,
    Runnable, HandlerAction {

    private val apkAdapter by lazy { WirelessApkAdapter(this) }

    /**
     * Requested by the status page's retry button. It is the same permission that initView checks
     * before loading.
     */
    private val permissions = mutableListOf(Pair("com.android.permission.GET_INSTALLED_APPS", ""))

    // Total installed apps, used as the denominator of the confirm label, e.g. "确定  (3/40)";
    // counted again when the list loads.
    private var total = 0

    /**
     * Only an OK result that carries a non-empty codedContent string moves on to
     * WirelessSendProActivity and closes this screen. Any other result leaves the screen open.
     */
    private val startActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val data = it.data?.getStringExtra("codedContent") ?: ""
            if (data.isEmpty()) return@registerForActivityResult
            WirelessSendProActivity.start(this, data)
            finish()
        }
    }

    override fun createViewModel(): SendApkModel = SendApkModel()

    override fun createViewBinding(): ActivityWirdlessImageBinding =
        ActivityWirdlessImageBinding.inflate(layoutInflater)

    override fun initView() {
        setTitle("应用传输")
        with(binding.recycleView) {
            adapter = apkAdapter
            layoutManager = LinearLayoutManager(this@WirelessSendApkActivity)
        }
        total = ApkInfosUtils.getAllInstalledApkInfo(this).size
        binding.textName.text = "确定  (0/${total})"
        model.changeCount(0)
        // Each emitted value becomes the label's numerator. The handler also passes the number of
        // app entries now in the shared map back to changeCount.
        model.selectCount.observe(this@WirelessSendApkActivity
        ) {
            model.changeCount(WirelessSendFile.fileInfoMap.values.count { f -> f.fileType == WirelessSendFile.apk })
            binding.textName.text = "确定  (${it}/${total})"
        }
        // Without the permission the list is not loaded. The status page's button requests it and
        // loads the list from the grant callback.
        if (XXPermissions.isGranted(this, "com.android.permission.GET_INSTALLED_APPS")) {
            getData()
        } else {
            showLayout(
                R.drawable.ic_phone_send_apk_permission, R.string.phone_send_apk_permission, "点击授权",
                object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        this@WirelessSendApkActivity.requestPermission(permissions) { getData() }
                    }
                }
            )
        }
        // The confirm label only closes the screen. The picks stay in the shared map.
        binding.textName.setOnFastClickListener {
            finish()
        }
    }

    // Selects every installed app, or clears them all when all are already selected
    override fun onRightClick(view: TitleBar) {
        val selectCount = WirelessSendFile.fileInfoMap.values.count { f -> f.fileType == WirelessSendFile.apk }
        val apkInfoArray = ApkInfosUtils.getAllInstalledApkInfo(this)
        apkInfoArray.forEach {
            // WirelessSendFile.apk marks app entries; the selection counts filter the shared map by
            // this same value.
            val fileInfo = FileInfoEntity(
                "${it.apkName}.apk", it.apkPath, WirelessSendFile.apk, File(it.apkPath).length(), it.drawable
            )
            // An app is removed only when it is already in the map and the map's app count equals
            // the installed count. With 40 apps and all 40 picked, a tap removes them all. With 39
            // picked, every app goes through addFileInfo.
            if (WirelessSendFile.isFileInfoMapFile(it.apkPath) && selectCount == apkInfoArray.size) {
                WirelessSendFile.deleteFileInfo(fileInfo)
            } else {
                WirelessSendFile.addFileInfo(fileInfo)
            }
            apkAdapter.notifyDataSetChanged()
        }
    }

    private fun getData() {
        showLoading(R.raw.animation_loading)
        // The package scan in run() runs through the coroutine on the IO dispatcher, not through a
        // handler post.
        lifecycleScope.launch(Dispatchers.IO) { run() }
    }

    override fun run() {
        val apkPackageInfoArray = ApkInfosUtils.getAllInstalledApkInfo(this)
        // The view updates wait 500 ms through postDelayed. An empty result shows the empty page
        // and leaves the confirm label unchanged.
        postDelayed({
            with(binding.recycleView) {
                scrollToPosition(0)
                apkAdapter.refreshData(apkPackageInfoArray)
                layoutAnimation =
                    AnimationUtils.loadLayoutAnimation(this@WirelessSendApkActivity, R.anim.layout_fall_down)
                scheduleLayoutAnimation()
            }
            if (apkPackageInfoArray.isEmpty()) {
                showEmpty()
            } else {
                showComplete()
                // total is set from the loaded list, so the denominator matches the rows shown.
                total = apkPackageInfoArray.size
                binding.textName.text = "确定  (${model.selectCount.value}/${total})"
                binding.textName.visibility = View.VISIBLE
            }
        }, 500)
    }

    override fun getStatusLayout(): StatusLayout = binding.statusLayout
}
