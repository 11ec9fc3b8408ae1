/*
 * Runs the receiving side of a wireless file transfer: it draws a QR code holding this device's
 * Wi-Fi IP and the SocketManager port as JSON, and it lists received files. Transfer progress
 * arrives as EventBus events on the main thread. Code 2000 adds a row, stores a FileEntityReceive
 * through FileModel and resets the progress bar; 2002 and 2003 move the bar; 2001 reports a
 * failure; and 2004 imports received contact files. Tapping a row resolves its name inside
 * WirelessSendFile.savePath and opens the file through a FileProvider URI.
 */
package com.evraria.module_wireless_ransmission.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.evraria.lib_base.entity.EventEntity
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.utils.ImageGlideUtils
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.adapter.WirelessRecevierAdapter
import com.evraria.module_wireless_ransmission.config.BaseContentType
import com.evraria.module_wireless_ransmission.databinding.ActivityReceiverSendQrBinding
import com.evraria.module_wireless_ransmission.databinding.EmptyLayoutBinding
import com.evraria.module_wireless_ransmission.entity.ContactsEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import com.evraria.module_wireless_ransmission.entity.IpPortEntity
import com.evraria.module_wireless_ransmission.entity.WirelessTitleEntity
import com.evraria.module_wireless_ransmission.model.FileModel
import com.evraria.module_wireless_ransmission.util.SocketManager
import com.evraria.module_wireless_ransmission.util.TelUtil
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager
import com.yzq.zxinglibrary.encode.CodeCreator

import java.io.File
import java.util.Locale

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WirelessReceiverQrActivity : BaseViewModelActivity<ActivityReceiverSendQrBinding, FileModel>() {

    /**
     * Lazy, so the adapter is created on first use in initView.
     */
    private val recevierAdapter by lazy { WirelessRecevierAdapter(this) }

    override fun createViewBinding(): ActivityReceiverSendQrBinding {
        return ActivityReceiverSendQrBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): FileModel {
        return FileModel()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {

        // Registered here and unregistered in onDestroy, so events arrive only between those two
        // points.
        EventBus.getDefault().register(this)

        // The QR code and the progress-bar touch block are set up only inside the block passed to
        // requestPermission. The list setup after it runs straight away.
        requestPermission(this, mutableListOf(
            Manifest.permission.READ_CONTACTS to "需要以下权限用于开启文件传输的接收功能",
            Manifest.permission.WRITE_CONTACTS to "需要以下权限用于开启文件传输的接收功能",
            Manifest.permission.MANAGE_EXTERNAL_STORAGE to "需要以下权限用于开启文件传输的接收功能",
            "com.android.permission.GET_INSTALLED_APPS" to "需要以下权限用于开启文件传输的接收功能",

            )) {
            val ip = NetworkUtils.getIpAddressByWifi()
            val port = SocketManager.getInstance().sPort
            // The payload is IpPortEntity(ip, port) serialized by Gson, drawn at 150 by 150 pixels
            // with the app icon bitmap passed in as the logo.
            val createQRCode =
                CodeCreator.createQRCode(
                    GsonUtils.toJson(IpPortEntity(ip, port)), 150, 150,
                    ImageUtils.getBitmap(AppUtils.getAppIconId())
                )
            ImageGlideUtils.glideLoad(this, createQRCode, binding.ivQrCode)

            // 进度条只用于显示，不响应拖动
            binding.sbProgress.setOnTouchListener { v: View?, event: MotionEvent? -> true };
        }
        val nullView = EmptyLayoutBinding.inflate(
            layoutInflater
        )
        recevierAdapter.setNullView(nullView)
        binding.rvWireless.adapter = recevierAdapter
        binding.rvWireless.layoutManager = WrapContentLinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )

        recevierAdapter.setOnListClickListener(object : BaseRvAdapter.OnListClickListener<WirelessTitleEntity> {
            override fun itemClick(view: View, position: Int, entity: WirelessTitleEntity) {
                // A name that resolves outside the save folder gives null, and the tap is ignored;
                // a missing file is ignored as well. APK entries go to the installer, and
                // everything else goes to a viewer picked by extension.
                val file = receivedFile(entity.name) ?: return
                if (file.exists()) {
                    if (entity.type == WirelessSendFile.apk) {
                        openApk(file)
                    } else openFile(file)
                }
            }
        }
        )

    }


    /**
     * Returns the canonical file only if it lies strictly inside the canonical save folder. For
     * example, "a.jpg" gives savePath/a.jpg, while "../x" resolves beside the folder and gives
     * null. A name that resolves to the folder itself also gives null, because a separator is
     * required after the base path.
     */
    private fun receivedFile(name: String?): File? {
        val base = WirelessSendFile.savePath.canonicalFile
        val file = File(base, name).canonicalFile
        return if (file.path.startsWith(base.path + File.separator)) file else null
    }

    /**
     * getUriForFile throws if the file is outside the provider's configured paths, and
     * startActivity throws if no app handles the type; both cases end in the toast.
     */
    private fun openFile(file: File) {
        if (file.exists()) {
            try {
                val contentUri: Uri = FileProvider.getUriForFile(
                    this,
                    AppUtils.getAppPackageName() + ".provider", file
                )
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.action = Intent.ACTION_VIEW
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                LogUtils.d(getMIMEType(file.absolutePath))
                intent.setDataAndType(contentUri, getMIMEType(file.absolutePath))
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                LogUtils.e(e.message)
                Toast.makeText(this, "sorry不能打开", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Follows the same URI route as openFile but uses the package-archive MIME type so the
     * installer handles it, and grants only read access.
     */
    private fun openApk(file: File) {
        if (file.exists()) {
            try {
                val contentUri: Uri = FileProvider.getUriForFile(
                    this,
                    AppUtils.getAppPackageName() + ".provider", file
                )
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                startActivity(intent)
                Intent.createChooser(intent, "请选择对应的软件打开该附件！");
            } catch (e: java.lang.Exception) {
                LogUtils.e(e.message)
                Toast.makeText(this, "sorry附件不能打开", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The suffix keeps its dot and is lower-cased, so "/x/Song.MP3" gives ".mp3", which is
     * compared with the first element of each table row. The loop never breaks, so a later
     * matching row wins. The dot is searched across the whole path, so "/a.b/file" gives
     * ".b/file", which matches no row and falls back to octet-stream.
     */
    private fun getMIMEType(filePath: String): String {
        var type = "application/octet-stream"
        val dotIndex = filePath.lastIndexOf(".")
        if (dotIndex < 0) {
            return type
        }

        val suffix: String = filePath.substring(dotIndex, filePath.length).lowercase(Locale.getDefault());
        if (suffix == "") return type
        for (array in BaseContentType.BaseContentType) {
            if (suffix == array[0]) {
                type = array[1];
            }
        }
        return type
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handler can update views
     * directly; each event takes at most one of the code branches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(eventBusEntity: EventEntity) {
        if (eventBusEntity.code == 2000) {
            // The row, the stored record and the progress label all come from this one parsed
            // header entity.
            val jsonParams = eventBusEntity.tag.toString()
            val entity: WirelessTitleEntity = GsonUtils.getGson()
                .fromJson(jsonParams, WirelessTitleEntity::class.java)
            recevierAdapter.addItem(entity)
            val fileReceive = FileEntityReceive(
                entity.type, entity.name, entity.size, entity.number
            )
            model.insertFileReceive(fileReceive)

            binding.llProgress.visibility = View.VISIBLE
            binding.sbProgress.setProgress(0)
            binding.tvName.setText(entity.name)
        }
        if (eventBusEntity.code == 2001) {
            toastShort("传输失败:" + eventBusEntity.data)
            LogUtils.e(eventBusEntity.data.toString())
        }
        if (eventBusEntity.code == 2002) {
            // data must be an integer string such as "42"; anything else makes toInt throw.
            val progress = eventBusEntity.data.toString()
            binding.sbProgress.setProgress(progress.toInt())
        }
        if (eventBusEntity.code == 2003) {
            binding.sbProgress.setProgress(100)
        }
        if (eventBusEntity.code == 2004) {//导入联系人
            importContacts()
        }
    }

    @SuppressLint("MissingPermission")
    private fun importContacts() {
        showLoadingDialog("导入联系人中")
        for (item in recevierAdapter.dataList) {
            if (item.type == 1) {
                val path = receivedFile(item.name)?.path ?: continue
                if (FileUtils.isFileExists(path)) {
                    LogUtils.d(path)
                    val json = FileIOUtils.readFile2String(path)
                    LogUtils.json(json)
                    val entity = GsonUtils.getGson().fromJson(
                        json,
                        ContactsEntity::class.java
                    )

                    // Each insert runs in its own coroutine on scope and is not awaited, so
                    // hideLoadingDialog runs once every insert has been launched, not once they
                    // finish.
                    scope.launch {
                        TelUtil.insertContact(
                            this@WirelessReceiverQrActivity,
                            entity.name, entity.number
                        ).let {
                            LogUtils.d(it)

                        }
                    }

                }
            }
        }
        hideLoadingDialog()
    }

    /**
     * Cancelling this MainScope in onDestroy stops any contact inserts still pending when the
     * screen closes.
     */
    val scope = MainScope()

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        EventBus.getDefault().unregister(this);
    }
}
