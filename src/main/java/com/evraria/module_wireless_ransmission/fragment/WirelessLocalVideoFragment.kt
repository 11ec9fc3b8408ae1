/*
 * Shows local videos in a three-column grid, filled through the videoDataSource callback. initView
 * checks the all-files storage permission. With the permission it uses the grid and loads at once.
 * Without it the list starts in a single column and the empty view becomes a tap-to-request prompt
 * that loads after a grant. Each load shows a wait dialog, then on the UI thread switches to the
 * grid, dismisses the dialog and refreshes the adapter.
 */
package com.evraria.module_wireless_ransmission.fragment

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelFragment
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.adapter.WirelessLocalVideoAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessNullBinding
import com.evraria.module_wireless_ransmission.databinding.FragmentWirdlessLocalVideoBinding
import com.kongzue.dialogx.dialogs.WaitDialog
import com.picture.select.videoDataSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class WirelessLocalVideoFragment : BaseViewModelFragment<FragmentWirdlessLocalVideoBinding, BaseViewModel>() {
    private val scope = MainScope()
    private val videoAdapter by lazy { WirelessLocalVideoAdapter(requireContext()) }
    private val permissions = mutableListOf(
        Manifest.permission.MANAGE_EXTERNAL_STORAGE to ""
    )

    override fun createViewModel(): BaseViewModel {
        return BaseViewModel()
    }

    override fun createViewBinding(): FragmentWirdlessLocalVideoBinding {
        return FragmentWirdlessLocalVideoBinding.inflate(layoutInflater)
    }

    override fun initView(view: View) {
        val hasPermissions = XXPermissions.isGranted(requireActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        binding.rvVideo.adapter = videoAdapter
        // The layout manager is chosen before data arrives; initData sets the grid again once
        // videos are delivered.
        if (hasPermissions) {
            binding.rvVideo.layoutManager = GridLayoutManager(requireContext(), 3)
        } else {
            binding.rvVideo.layoutManager = LinearLayoutManager(requireContext())
        }
        // Uses the root layout as parent for layout params, not the RecyclerView as the other
        // screens do, and stays unattached.
        val nullBinding = AdapterWirelessNullBinding.inflate(layoutInflater, binding.root, false)

        if (!hasPermissions) {
            nullBinding.tvPermission.text = "未获取权限，无法获得数据，点击申请权限"
            nullBinding.root.setOnClickListener {
                requestPermission(this, permissions) {
                    initData()
                }
            }
        } else {
            //请求数据
            initData()
            nullBinding.tvPermission.text = "空空如也哦~"
        }
        // The adapter receives the empty view in both branches; only its text and click action
        // differ.
        videoAdapter.setNullView(nullBinding)
    }

    private fun initData() {
        // Shown on the calling thread before the asynchronous fetch starts.
        WaitDialog.show("请稍后...")
        // UI work inside the callback goes through runOnUiThread, whichever thread videoDataSource
        // calls back on.
        videoDataSource {
            ThreadUtils.runOnUiThread {
                // Needed after a late permission grant, when the list was first set up with a
                // single-column LinearLayoutManager.
                binding.rvVideo.layoutManager = GridLayoutManager(binding.rvVideo.context, 3)
                WaitDialog.dismiss()
                videoAdapter.refreshData(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope when the fragment is destroyed; this screen's video loading runs
        // through videoDataSource, not this scope.
        scope.cancel()
    }
}
