/*
 * Lists installed apps in a RecyclerView, gated by the installed-apps permission. initView wires
 * the adapter and an empty-state view whose text and click action depend on whether that
 * permission is already held. Loading runs through initData, either at once or after the user asks
 * for the permission from the empty view. initData reads the apps on an IO coroutine in the
 * fragment's MainScope and hands the list back on the UI thread. onDestroy cancels that scope, so
 * a load still running at that point is stopped.
 */
package com.evraria.module_wireless_ransmission.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelFragment
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.adapter.WirelessApkAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessNullBinding
import com.evraria.module_wireless_ransmission.databinding.FragmentWirdlessLocalApkBinding
import com.evraria.module_wireless_ransmission.util.ApkInfosUtils
import com.kongzue.dialogx.dialogs.WaitDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 无线传输 - 本地apk - fragment
 */
class WirelessApkFragment : BaseViewModelFragment<FragmentWirdlessLocalApkBinding, BaseViewModel>() {

    private val apkAdapter by lazy { WirelessApkAdapter(requireContext()) }
    /**
     * Handed to requestPermission when the empty view is tapped; it holds the same permission
     * tested in initView.
     */
    private val permissions =
        mutableListOf(Pair(Permission.GET_INSTALLED_APPS, ""))
    private val scope = MainScope()

    override fun createViewModel(): BaseViewModel = BaseViewModel()

    override fun createViewBinding(): FragmentWirdlessLocalApkBinding =
        FragmentWirdlessLocalApkBinding.inflate(layoutInflater)

    override fun initView(view: View) {
        binding.rvApk.adapter = apkAdapter
        binding.rvApk.layoutManager = LinearLayoutManager(requireContext())
        // The empty-state text is set only from this one check. After a grant through the click,
        // the text stays the permission prompt if the loaded list turns out empty.
        val isGranted =
            XXPermissions.isGranted(
                requireActivity(),
                Permission.GET_INSTALLED_APPS
            )
        val nullBinding =
            AdapterWirelessNullBinding.inflate(layoutInflater, binding.rvApk, false)
        if (!isGranted) {
            nullBinding.tvPermission.text = "未获取权限，无法获得数据，点击申请权限"
            nullBinding.root.setOnClickListener {
                // Data is loaded from the callback given to requestPermission rather than straight
                // away.
                requestPermission(permissions) {
                    initData()
                }
            }
        } else {
            initData()
            nullBinding.tvPermission.text = "空空如也哦~"

        }

        // initData has only launched its coroutine at this point, and its result is posted to the
        // main thread. So the empty view is registered before the list arrives.
        apkAdapter.setNullView(nullBinding)
    }


    private fun initData() {
        // The app query runs on Dispatchers.IO, while the adapter and dialog are only changed
        // inside runOnUiThread below, because views must be updated on the main thread.
        scope.launch(Dispatchers.IO) {
            WaitDialog.show("请稍后...")
            val apkInfos = ApkInfosUtils.getAllInstalledApkInfo(context)
            ThreadUtils.runOnUiThread {
                WaitDialog.dismiss()
                apkAdapter.refreshData(apkInfos)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops an unfinished query so it does not refresh the adapter after the
        // fragment is gone.
        scope.cancel()
    }

}
