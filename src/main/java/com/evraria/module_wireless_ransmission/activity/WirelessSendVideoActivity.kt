/*
 * Lists the device's local videos in a three-column grid and lets the user mark them for wireless
 * sending through the shared WirelessSendFile map. initView checks the media permissions and
 * either loads at once or shows a status layout whose retry requests them. getData then calls
 * run() on an IO coroutine, which queries the videos and, after a 500 ms post, fills the adapter
 * and sets the label total. The selection count flows through the view model's selectCount into
 * the label, and onRightClick toggles every listed video in or out of the map.
 */
package com.evraria.module_wireless_ransmission.activity

import android.Manifest
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.bar.TitleBar
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.lib_base.model.setOnFastClickListener
import com.evraria.lib_base.webView.HandlerAction
import com.evraria.lib_base.webView.StatusAction
import com.evraria.lib_base.webView.StatusLayout
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.R
import com.evraria.module_wireless_ransmission.adapter.WirelessLocalVideoAdapter
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessImageBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.model.SendApkModel
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.utils.PictureFileUtils
import com.picture.select.videoDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @des 本地视频展示
 */
class WirelessSendVideoActivity : BaseViewModelActivity<ActivityWirdlessImageBinding, SendApkModel>(),
    StatusAction, Runnable, HandlerAction {


    private val mAdapter: WirelessLocalVideoAdapter by lazy { WirelessLocalVideoAdapter(this) }

    /** 视频数量 */
    private var mVideoSize: Int = 0

    /**
     * Each permission is paired with an empty string, and the list is handed to requestPermission
     * by the status layout's retry action.
     */
    private val permissions = mutableListOf(
        Manifest.permission.READ_MEDIA_VIDEO to "",
        Manifest.permission.READ_MEDIA_AUDIO to "",
        Manifest.permission.READ_MEDIA_IMAGES to ""
    )

    /**
     * The callback acts only on RESULT_OK with a non-empty codedContent extra: it opens
     * WirelessSendProActivity with that text and closes this screen. A missing or empty extra is
     * ignored.
     */
    private val startActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val result: String? = it.data?.getStringExtra("codedContent")
                if ((result ?: "").isEmpty()) return@registerForActivityResult
                WirelessSendProActivity.start(this, result ?: "")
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

        setTitle("视频传输")

        with(binding) {

            recycleView.adapter = mAdapter
            recycleView.layoutManager = GridLayoutManager(this@WirelessSendVideoActivity, 3)
            // Sets the count to 0 before the observer is attached.
            model.changeCount(0)
            // On every selectCount change, the observer recounts map entries whose fileType is 2,
            // the type onRightClick gives to videos, and pushes that count back into the model.
            // The label shows the observed value over mVideoSize, so 3 selected of 12 reads 确定
            // (3/12).
            model.selectCount.observe(this@WirelessSendVideoActivity) {
                var size = 0
                WirelessSendFile.fileInfoMap.values.forEach {
                    if (it.fileType == 2) size += 1
                }
                model.changeCount(size)
                textName.text = "确定  (${it}/${mVideoSize})"
            }

            // The grid loads immediately only when all three media permissions are granted.
            // Otherwise the retry action requests them and passes getData as the callback.
            if (XXPermissions.isGranted(
                    this@WirelessSendVideoActivity, listOf(
                        Permission.READ_MEDIA_VIDEO,
                        Permission.READ_MEDIA_AUDIO,
                        Permission.READ_MEDIA_IMAGES
                    )
                )
            ) {
                textName.visibility = View.VISIBLE
                getData()
            } else {
                showLayout(
                    R.drawable.ic_phone_send_video_permission,
                    R.string.phone_send_video_permission,
                    "点击授权",
                    object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            this@WirelessSendVideoActivity.requestPermission(
                                permissions
                            ) { getData() }
                        }
                    })
            }

            // Finishing here does not clear the selections held in WirelessSendFile's map.
            textName.setOnFastClickListener {
                finish()
            }
        }
    }

    /**
     * Shows the loading animation, then runs the media query on the IO dispatcher. run() replaces
     * the loading state through showEmpty or showComplete.
     */
    private fun getData() {
        showLoading(R.raw.animation_loading)
        lifecycleScope.launch(Dispatchers.IO) {
            this@WirelessSendVideoActivity.run()
        }

    }

    /**
     * Select-all toggle. The fileType 2 count is taken once before the loop, so the comparison
     * uses the map as it was at the click. With 5 videos listed and all 5 already selected, each
     * is removed. With only 3 selected, those 3 go through addFileInfo again and the other 2 are
     * added.
     */
    override fun onRightClick(titleBar: TitleBar) {
        var size = 0
        WirelessSendFile.fileInfoMap.values.forEach {
            if (it.fileType == 2) size += 1
        }
        videoDataSource(this) {
            for (index in 0 until it.size) {
                val media = it[index]
                val path: String? =
                    if (PictureMimeType.isContent(media.path)) {
                        PictureFileUtils.getPath(
                            this,
                            Uri.parse(media.path)
                        )
                    } else {
                        media.path
                    }

                val fileInfo = FileInfoEntity(media.fileName, path!!, 2, media.size)


                if (WirelessSendFile.isFileInfoMapFile(path))
                    if (size == it.size) {
                        WirelessSendFile.deleteFileInfo(fileInfo)
                    } else {
                        WirelessSendFile.addFileInfo(fileInfo)
                    }
                else WirelessSendFile.addFileInfo(fileInfo)
                // The adapter is refreshed after each item changes the map.
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Invoked from getData on an IO coroutine. The UI work is posted through postDelayed with a
     * 500 ms delay.
     */
    override fun run() {
        //加载本地媒体
        videoDataSource(this) {
            postDelayed({
                // Scrolls to the top before swapping in the new list, then replays the fall-down
                // layout animation over it.
                binding.recycleView.scrollToPosition(0)
                mAdapter.refreshData(it)
                //播放列表动画
                binding.recycleView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                    this,
                    R.anim.layout_fall_down
                )
                //重新布局列表
                binding.recycleView.scheduleLayoutAnimation()
                // An empty result shows the empty state; otherwise the status layout is cleared.
                if (it.isEmpty()) {
                    showEmpty()
                } else {
                    showComplete()
                    // Queries the videos a second time only to get the total for the label
                    // denominator, which the observer above also reads through mVideoSize.
                    videoDataSource(this) { videoMediaList ->
                        mVideoSize = videoMediaList.size
                        // Resets the label to zero selected over the new total, replacing any
                        // count the observer wrote before.
                        binding.textName.text = "确定  (0/${videoMediaList.size})"
                    }
                }
            }, 500)

        }
    }

    /**
     * The loading, empty, permission and complete states used by this activity are drawn in this
     * layout.
     */
    override fun getStatusLayout(): StatusLayout {
        return binding.statusLayout
    }

}
