/*
 * Lists files gathered by DocumentFileUtils.getFileInfoBySuffix in a vertical list. initView
 * checks the all-files storage permission. If it is granted, it loads at once. Otherwise the empty
 * view asks the user to tap, requests the permission and loads afterwards. The file scan runs on
 * an IO coroutine, and the results go to the adapter on the UI thread. onDestroy cancels the
 * scope, which stops a scan still in progress.
 */
package com.evraria.module_wireless_ransmission.fragment

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelFragment
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.adapter.WirelessFileAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessNullBinding
import com.evraria.module_wireless_ransmission.databinding.FragmentWirelessFileBinding
import com.evraria.module_wireless_ransmission.util.DocumentFileUtils
import com.kongzue.dialogx.dialogs.WaitDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WirelessFileFragment : BaseViewModelFragment<FragmentWirelessFileBinding, BaseViewModel>() {
    private val scope = MainScope()
    private val fileAdapter by lazy { WirelessFileAdapter(requireContext()) }
    override fun createViewBinding(): FragmentWirelessFileBinding {
        return FragmentWirelessFileBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): BaseViewModel {
        return BaseViewModel()
    }

    override fun initView(view: View) {
        binding.rvFile.adapter = fileAdapter
        binding.rvFile.layoutManager = LinearLayoutManager(requireContext())
        val hasPermissions = XXPermissions.isGranted(requireActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Inflated with the RecyclerView as parent only for layout params; false keeps it
        // unattached so the adapter can place it.
        val nullBinding = AdapterWirelessNullBinding.inflate(layoutInflater, binding.rvFile, false)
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
        fileAdapter.setNullView(nullBinding)
    }

    /**
     * Pairs of permission and explanation text, the form requestPermission takes; the text is left
     * empty.
     */
    private val permissions = mutableListOf(
        Manifest.permission.MANAGE_EXTERNAL_STORAGE to ""
    )

    private fun initData() {
        scope.launch(Dispatchers.IO) {
            WaitDialog.show("文件较多，请耐心等候...")
            // Runs on the IO dispatcher because the scan can be slow, as the dialog text warns.
            val fileInfoBySuffix = DocumentFileUtils.getFileInfoBySuffix()
            //必须回到主线程
            ThreadUtils.runOnUiThread {
                // Clears the base fragment's loading dialog as well as the wait dialog shown above
                // before updating the list.
                hideLoadingDialog()
                WaitDialog.dismiss()
                // Unlike the contacts screen, an empty result is not checked here; it goes
                // straight to the adapter.
                fileAdapter.refreshData(fileInfoBySuffix)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a file scan still running when the fragment is destroyed.
        scope.cancel()
    }
}
