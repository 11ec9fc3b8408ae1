/*
 * Shows local audio files in a RecyclerView once the all-files storage permission is held.
 * initView sets the adapter and an empty-state view. That view either asks for the permission on
 * tap and then loads, or shows an empty message while loading starts at once. initData shows a
 * wait dialog and passes the fragment to audioDataSource, whose callback delivers the list. The
 * list is applied and the dialog dismissed on the UI thread.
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
import com.evraria.module_wireless_ransmission.adapter.WirelessAudioAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessNullBinding
import com.evraria.module_wireless_ransmission.databinding.FragmentWirelessAudioBinding
import com.kongzue.dialogx.dialogs.WaitDialog
import com.picture.select.audioDataSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/*
    无线传输 - 本地音频 - WirelessAudioFragment
 */
class WirelessAudioFragment : BaseViewModelFragment<FragmentWirelessAudioBinding, BaseViewModel>() {
    private val audioAdapter by lazy { WirelessAudioAdapter(requireContext()) }
    private val scope = MainScope()
    /**
     * Handed to requestPermission when the empty view is tapped; it names the same permission
     * tested in initView.
     */
    private val permissions =
        mutableListOf(Pair(Permission.MANAGE_EXTERNAL_STORAGE, ""))

    override fun createViewModel(): BaseViewModel = BaseViewModel()
    override fun createViewBinding(): FragmentWirelessAudioBinding =
        FragmentWirelessAudioBinding.inflate(layoutInflater)

    override fun initView(view: View) {
        binding.rvAudio.adapter = audioAdapter
        binding.rvAudio.layoutManager = LinearLayoutManager(requireContext())
        val isGranted =
            XXPermissions.isGranted(
                requireActivity(),
                Permission.MANAGE_EXTERNAL_STORAGE
            )
        val nullBinding =
            AdapterWirelessNullBinding.inflate(layoutInflater, binding.rvAudio, false)
        // Without the permission nothing is loaded until the empty view is tapped and the request
        // callback runs.
        if (!isGranted) {
            nullBinding.tvPermission.text = "未获取权限，无法获得数据，点击申请权限"
            nullBinding.root.setOnClickListener {
                requestPermission(permissions) {
                    initData()
                }
            }
        } else {
            initData()
            // Shown only when the permission is granted and the loaded list is empty.
            nullBinding.tvPermission.text = "空空如也哦~"

        }
        audioAdapter.setNullView(nullBinding)
    }


    private fun initData() {
        WaitDialog.show("请稍后...")
        // runOnUiThread covers the case where the callback arrives off the main thread. The list
        // is set before the dialog is dismissed, so the wait dialog stays up until the rows are in
        // place.
        audioDataSource(this) {
            ThreadUtils.runOnUiThread {
                audioAdapter.refreshData(it)
                WaitDialog.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

}
