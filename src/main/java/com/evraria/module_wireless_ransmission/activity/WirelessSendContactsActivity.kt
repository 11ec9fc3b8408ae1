/*
 * Shows the phone's contacts in a list and lets the user queue them for wireless sending as one
 * JSON file per contact. initView checks the contacts permission. When it is granted, getData
 * shows a loading animation and runs run() on an IO coroutine; run() loads the contacts, groups
 * them with PinyinUtils and posts the result to the adapter. The selection lives in the shared
 * WirelessSendFile.fileInfoMap, where contact entries have fileType 1. onRightClick fills or
 * empties that map for all contacts at once, and the selectCount observer keeps the count on the
 * confirm label in step.
 */
package com.evraria.module_wireless_ransmission.activity

import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.hjq.bar.TitleBar
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.lib_base.webView.HandlerAction
import com.evraria.lib_base.webView.StatusAction
import com.evraria.lib_base.webView.StatusLayout
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.adapter.WirelessContactsAdapter
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessImageBinding
import com.evraria.module_wireless_ransmission.entity.ContactsEntity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.model.SendApkModel
import com.evraria.module_wireless_ransmission.util.PinyinUtils
import com.evraria.module_wireless_ransmission.util.ReadContactsUtils
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *    desc   : 无线传输 发送联系人界面
 *
 */
class WirelessSendContactsActivity : BaseViewModelActivity<ActivityWirdlessImageBinding, SendApkModel>(),
    StatusAction, Runnable,
    HandlerAction {

    /**
     * Created on first use so it is built after the activity exists; initView attaches it, and
     * both run() and onRightClick refresh it.
     */
    private val contactsAdapter: WirelessContactsAdapter by lazy { WirelessContactsAdapter(this) }

    /**
     * Each permission name is paired with the rationale text that requestPermission shows; the
     * list is only handed over from the retry listener.
     */
    private val permissions = mutableListOf(
        "android.permission.READ_CONTACTS" to "需要获取手机通讯录权限用于手机联系人数据传输",
    )

    /**
     * Registered at construction, as the result API requires. A successful result with a non-empty
     * codedContent extra is passed on as the JSON that WirelessSendProActivity parses into an
     * address and port. An empty or missing extra is ignored and this screen stays open.
     */
    private val startActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val text = it.data?.getStringExtra("codedContent")
                if (text.isNullOrEmpty()) return@registerForActivityResult
                WirelessSendProActivity.start(this, text)
                finish()
            }
        }


    override fun createViewModel(): SendApkModel {
        return SendApkModel()
    }

    override fun createViewBinding(): ActivityWirdlessImageBinding {
        return ActivityWirdlessImageBinding.inflate(layoutInflater)
    }

    override fun initView() {
        setTitle("联系人传输")
        binding.recycleView.adapter = contactsAdapter
        binding.recycleView.layoutManager = LinearLayoutManager(this)
        // The count observer is wired once the permission is granted: at start, or through the
        // retry button, which runs initView() again.
        if (XXPermissions.isGranted(this, "android.permission.READ_CONTACTS")) {
            binding.textName.visibility = View.VISIBLE
            getData()
            // The denominator of the confirm label is read once here, so contacts added later do
            // not change it.
            val contactsCount = ReadContactsUtils.loadContacts(this).size
            // Resets the count before observing, so the first label shows zero selected.
            model.changeCount(0)
            // Counts only contact entries (fileType 1) in the shared map. The label prints the
            // observed value against the total, so 3 of 12 contacts gives 确定 (3/12).
            model.selectCount.observe(this) {
                val list = WirelessSendFile.fileInfoMap
                var number = 0
                for (entity in list.values) {
                    if (entity.fileType == 1) {
                        number++
                    }
                }
                model.changeCount(number)
                binding.textName.text = "确定  ($it/$contactsCount)"
            }
        } else {
            showLayout(R.drawable.ic_phone_send_contacts_permission,
                R.string.phone_send_contact_permission,
                "点击授权",
                object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        // On grant, initView runs again and takes the granted branch, which loads
                        // the data and wires the observer.
                        this@WirelessSendContactsActivity.requestPermission(permissions) {
                            initView()
                        }
                    }
                })
        }

        // Finishing keeps the chosen entries in WirelessSendFile.fileInfoMap, because this screen
        // never clears that map.
        binding.textName.setOnFastClickListener {
            finish()
        }
    }

    private fun getData() {
        showLoading(R.raw.animation_loading)
        // Contacts load off the main thread, and run() hands UI work back through postDelayed.
        lifecycleScope.launch(Dispatchers.IO) {
            this@WirelessSendContactsActivity.run()
        }
    }

    /**
     * Toggles every contact at once. number is how many contact entries are already selected. Only
     * when it equals the contact count are the mapped entries removed; otherwise every contact is
     * added. With 5 contacts and 3 selected, all 5 end up selected; pressing again removes all 5.
     */
    override fun onRightClick(view: TitleBar) {
        val list = WirelessSendFile.fileInfoMap
        var number = 0
        for (entity in list.values) {
            if (entity.fileType == 1) {
                number++
            }
        }
        val contacts = ReadContactsUtils.loadContacts(this)
        val listData = PinyinUtils.HanToPin(contacts)
        for (i in 1 until listData.size) {
            val entity = listData[i]
            // A letter header carries its letter's first contact, which its own row toggles.
            if (entity.itemType == "head") continue
            // The contact id makes the file name, and so the path, stable across presses, so an
            // existing file is reused rather than rewritten.
            val name = "通讯录-" + entity.contactsInfo.contactId
            val path =
                this.filesDir.absolutePath + "/" + name + ".json"
            if (!FileUtils.isFileExists(path)) {
                // An empty display name falls back to 未知, and a contact without a usable first
                // number gets the fixed placeholder, so every JSON file has both fields.
                val displayName = if (!entity.contactsInfo.displayName.isNullOrEmpty())
                    entity.contactsInfo.displayName else "未知"
                var phoneNumber: String? = "123456"
                if (entity.contactsInfo.contactsNumbers.size > 0 && !entity.contactsInfo.contactsNumbers[0].number.isNullOrEmpty()) {
                    phoneNumber = entity.contactsInfo.contactsNumbers[0].number
                }
                val contactsEntity = ContactsEntity(displayName, phoneNumber!!)
                val json = GsonUtils.toJson(contactsEntity)
                stringTxt(path, json)
                FileIOUtils.writeFileFromString(path, json)
            }
            val file = File(path)
            val fileInfoEntity =
                FileInfoEntity(name,
                    path, 1, file.length())
            if (WirelessSendFile.isFileInfoMapFile(path) && number == contacts.size) {
                WirelessSendFile.deleteFileInfo(fileInfoEntity)
            } else {
                WirelessSendFile.addFileInfo(fileInfoEntity)
            }
            contactsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Called on the IO dispatcher by getData. The 500 ms postDelayed moves the outcome onto the
     * activity's handler for the UI update.
     */
    override fun run() {
        val list = ReadContactsUtils.loadContacts(this)

        // With no contacts, the empty state replaces the loading view and the confirm label stays
        // hidden.
        if (list.size <= 0) {
            postDelayed({ showEmpty() }, 500)
            return
        }
        val listData = PinyinUtils.HanToPin(list)


        postDelayed({
            contactsAdapter.refreshData(listData)
            if (listData.isEmpty()) {
                showEmpty()
                return@postDelayed
            }
            showComplete()
            binding.textName.visibility = View.VISIBLE
            binding.textName.text = "确定  (0/" + list.size + ")"
        }, 500)
    }


    /**
     * 写入数据到手机中
     */
    private fun stringTxt(path: String, text: String) {
        // Any failure while creating or writing the file is printed and swallowed, so the caller
        // carries on.
        try {
            // Deletes any previous file at the path first, so the text replaces the old content
            // instead of adding to it.
            val isFile = FileUtils.createFileByDeleteOldFile(path)
            if (isFile) {
                val txtWriter = FileWriter(path)
                txtWriter.flush()
                txtWriter.write(text)
                txtWriter.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getStatusLayout(): StatusLayout {
        return binding.statusLayout
    }
}
