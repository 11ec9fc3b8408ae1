/*
 * Lists the device's audio files for sending, with a label showing how many are selected out of
 * the total. It first checks the three media read permissions, then loads the audio list on the IO
 * dispatcher and shows it in a recycler view. Selection lives in the shared
 * WirelessSendFile.fileInfoMap, where audio entries carry fileType 5. The title-bar right click
 * selects or clears every audio entry, and the model's selectCount LiveData updates the label. A
 * result launcher takes a codedContent string, opens WirelessSendProActivity with it and closes
 * this screen.
 */
package com.evraria.module_wireless_ransmission.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.animation.AnimationUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.TitleBar
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.lib_base.webView.HandlerAction
import com.evraria.lib_base.webView.StatusAction
import com.evraria.lib_base.webView.StatusLayout
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.adapter.WirelessAudioAdapter
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessImageBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.model.SendApkModel
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.utils.PictureFileUtils
import com.picture.select.audioDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WirelessSendAudioActivity : BaseViewModelActivity<ActivityWirdlessImageBinding, SendApkModel>(),
    StatusAction, Runnable,
    HandlerAction {

    /**
     * Total number of audio items, set only in run() when the list is not empty; otherwise it
     * stays 0 and the label shows a total of 0.
     */
    private var audioSize: Int = 0
    private val audioAdapter: WirelessAudioAdapter by lazy { WirelessAudioAdapter(this) }
    /**
     * Each permission is paired with an empty string, and the list is handed to requestPermission
     * from the retry button.
     */
    private val permissions = mutableListOf(
        Manifest.permission.READ_MEDIA_VIDEO to "",
        Manifest.permission.READ_MEDIA_AUDIO to "",
        Manifest.permission.READ_MEDIA_IMAGES to ""
    )
    /**
     * Registered as a field initializer, so it is registered before the activity starts, as the
     * Activity Result API requires; a missing or empty codedContent extra is ignored.
     */
    private val startActivity: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val codedContent = it.data?.getStringExtra("codedContent") ?: ""
                if (codedContent.isEmpty()) return@registerForActivityResult
                WirelessSendProActivity.start(this, codedContent)
                finish()
            }
        }

    override fun createViewModel(): SendApkModel = SendApkModel()

    override fun createViewBinding(): ActivityWirdlessImageBinding {
        return ActivityWirdlessImageBinding.inflate(layoutInflater)
    }

    override fun initView() {
        title = "音频传输"
        binding.recycleView.apply {
            adapter = audioAdapter
            layoutManager = LinearLayoutManager(this@WirelessSendAudioActivity)
        }
        // Shows 0/0 until run() sets audioSize and shows it.
        binding.textName.text = "确定  (0/$audioSize)"
        model.changeCount(0)
        // On each selectCount change, the audio entries in the shared map are counted again and
        // passed to changeCount, and the label shows the emitted value over audioSize.
        model.selectCount.observe(this) {
            model.changeCount(WirelessSendFile.fileInfoMap.filter { fileInfo -> fileInfo.value.fileType == 5 }.size)
            binding.textName.text = "确定  ($it/$audioSize)"
        }
        // The list loads at once only if all three permissions are granted; otherwise a status
        // layout asks for them, and its retry button passes getData to requestPermission as the
        // follow-up.
        if (XXPermissions.isGranted(
                this,
                mutableListOf(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            )
        ) {
            binding.textName.isVisible = true
            getData()
        } else {
            showLayout(
                R.drawable.ic_phone_send_audio_permission,
                R.string.phone_send_audio_permission,
                "点击授权",
                object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        requestPermission(this@WirelessSendAudioActivity, permissions) {
                            getData()
                        }
                    }
                }
            )
        }
        // The confirm label only closes the screen; selections stay in the shared WirelessSendFile
        // map for later steps.
        binding.textName.setOnFastClickListener { finish() }
    }

    /**
     * The loading view is shown first. run() then executes on the IO dispatcher, and its UI
     * changes are deferred through postDelayed.
     */
    private fun getData() {
        showLoading(R.raw.animation_loading)
        lifecycleScope.launch(Dispatchers.IO) {
            run()
        }
    }


    override fun onRightClick(view: TitleBar) {
        val selectCount = WirelessSendFile.fileInfoMap.filter { it.value.fileType == 5 }.size
        // Deselects all audio files when every one is already selected, otherwise selects them
        audioDataSource(this) {
            it.indices.forEach { i ->
                LogUtils.d(it.size)
                // Content URIs are resolved to a file path, and other paths are used as given;
                // path!! throws if the resolution returns null.
                val path =
                    if (PictureMimeType.isContent(it[i].path)) {
                        PictureFileUtils.getPath(this, Uri.parse(it[i].path))
                    } else {
                        it[i].path
                    }
                val uniKey = it[i].fileName
                val fileSize = it[i].size
                val fileInfoEntity = FileInfoEntity(uniKey, path!!, 5, fileSize)
                // selectCount is counted once before the loop, so removals inside it don't
                // change the test. Example: 3 audio files with 3 selected removes all three; with
                // 2 selected, all three are added.
                if (WirelessSendFile.isFileInfoMapFile(path) && selectCount == it.size)
                    WirelessSendFile.deleteFileInfo(fileInfoEntity)
                else
                    WirelessSendFile.addFileInfo(fileInfoEntity)
                audioAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The Runnable entry point, called here from getData; after a 500 ms delay it fills the
     * adapter and replays the fall-down layout animation. Example: 12 items set audioSize to 12
     * and the label to "确定  (n/12)", where n is the current selectCount. An empty list shows the
     * empty state and leaves audioSize unchanged.
     */
    override fun run() {
        audioDataSource(this) {
            postDelayed({
                binding.recycleView.scrollToPosition(0)
                audioAdapter.refreshData(it)
                binding.recycleView.layoutAnimation =
                    AnimationUtils.loadLayoutAnimation(this, R.anim.layout_fall_down)
                binding.recycleView.scheduleLayoutAnimation()
                if (it.isEmpty()) showEmpty()
                else {
                    showComplete()
                    binding.textName.isVisible = true
                    audioSize = it.size
                    binding.textName.text = "确定  (${model.selectCount.value}/$audioSize)"
                }
            }, 500)

        }
    }

    /**
     * Supplies the layout that StatusAction's showLayout, showLoading, showEmpty and showComplete
     * draw into.
     */
    override fun getStatusLayout(): StatusLayout {
        return binding.statusLayout
    }
}
