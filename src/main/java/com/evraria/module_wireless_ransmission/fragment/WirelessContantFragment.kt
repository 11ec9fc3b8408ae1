/*
 * Shows the device's contacts in a list, with a letter side bar for jumping to a section. initView
 * checks both contacts permissions: if they are granted it loads at once, otherwise the empty view
 * becomes a tap-to-request prompt that loads once permission is granted. initData reads the
 * contacts on an IO coroutine, converts them into pinyin entries stored in pinList, and hands them
 * to the adapter on the UI thread. The side bar listener reads pinList on every touch, so it works
 * only after a load has finished.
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
import com.evraria.module_wireless_ransmission.adapter.WirelessContactsAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessNullBinding
import com.evraria.module_wireless_ransmission.databinding.FragmentWirdlessContactsBinding
import com.evraria.module_wireless_ransmission.entity.PinYinContactsInfoEntity
import com.evraria.module_wireless_ransmission.util.PinyinUtils
import com.evraria.module_wireless_ransmission.util.ReadContactsUtils
import com.evraria.module_wireless_ransmission.view.SideBar
import com.kongzue.dialogx.dialogs.WaitDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class WirelessContantFragment : BaseViewModelFragment<FragmentWirdlessContactsBinding, BaseViewModel>() {
    private val contactsAdapter by lazy { WirelessContactsAdapter(requireContext()) }
    override fun createViewModel(): BaseViewModel = BaseViewModel()

    private val scope = MainScope()

    override fun createViewBinding(): FragmentWirdlessContactsBinding {
        return FragmentWirdlessContactsBinding.inflate(layoutInflater)
    }

    /**
     * Used only for the granted check; the request below builds its own permission-to-text pairs.
     */
    private val permissions = mutableListOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
    )

    override fun initView(view: View) {
        // 设置快速选择
        binding.slide.setTextDialog(binding.tvDialog)
        binding.rvNumber.adapter = contactsAdapter
        binding.rvNumber.layoutManager = LinearLayoutManager(requireContext())
        // Decides which text the empty view shows and whether loading starts now or after a grant.
        val hasPermissions = XXPermissions.isGranted(requireActivity(), permissions)
        //设置为空时的布局
        val nullBinding = AdapterWirelessNullBinding.inflate(layoutInflater, binding.rvNumber, false)
        if (!hasPermissions) {
            nullBinding.tvPermission.text = "未获取权限，无法获得数据，点击申请权限"
            nullBinding.root.setOnClickListener {
                requestPermission(this, mutableListOf(Manifest.permission.READ_CONTACTS to "",
                    Manifest.permission.WRITE_CONTACTS to "")) {
                    initData()
                }
            }
        } else {
            //请求数据
            initData()
            nullBinding.tvPermission.text = "空空如也哦~"
        }
        // The same empty-view binding goes to the adapter in both branches; only its text and
        // click behaviour differ.
        contactsAdapter.setNullView(nullBinding)
    }

    private fun initData() {
        scope.launch(Dispatchers.IO) {
            // Every path out of the coroutine dismisses this dialog: the early return below or the
            // UI-thread block.
            WaitDialog.show("请稍后...");
            val loadContacts = ReadContactsUtils.loadContacts(requireContext())
            // With no contacts, pinList and the adapter stay unchanged, so the empty view keeps
            // its text.
            if (loadContacts.size <= 0) {
                WaitDialog.dismiss();
                return@launch
            }
            // Stored in the field rather than a local so the side bar listener can reach the
            // latest list.
            pinList = PinyinUtils.HanToPin(loadContacts)
            //必须回到主线程
            ThreadUtils.runOnUiThread {
                WaitDialog.dismiss()
                pinList?.let {
                    contactsAdapter.refreshData(it)
                }
            }
        }
        // Registered while the load is still running, so a touch can arrive while pinList is still
        // null; that case is ignored.
        binding.slide.setOnTouchingLetterChangedListener { index ->
            // 列表在后台加载，触摸时再取当前数据
            val listContact = pinList ?: return@setOnTouchingLetterChangedListener
            // The listener gives an index into SideBar.characters.
            val letter = SideBar.characters[index]
            // Linear scan for the first entry whose itemName equals the touched letter. For
            // example, touching "C" with itemNames A, B, C scrolls to index 2 and shows the letter
            // dialog. With no match, the last pass hides it. An empty list skips the loop and
            // leaves the dialog as it was.
            for (i in 0 until listContact.size) {
                if (letter == listContact[i].itemName) {
                    moveToPosition(i)
                    binding.tvDialog.visibility = View.VISIBLE
                    break
                }
                if (i == listContact.size - 1) binding.tvDialog.visibility = View.INVISIBLE
            }
        }
    }

    //点击侧边栏，通讯录移动到指定位置
    private fun moveToPosition(position: Int) {
        // Skips the scroll for -1.
        if (position != -1) {
            binding.rvNumber.scrollToPosition(position)
            val mManager = binding.rvNumber.layoutManager as LinearLayoutManager
            // The offset of 0 pins the matched entry to the top of the list; scrollToPosition
            // alone only brings it into view.
            mManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Null until the first load that finds contacts.
     */
    private var pinList: List<PinYinContactsInfoEntity>? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a contact load that is still running when the fragment is destroyed.
        scope.cancel()
    }
}
