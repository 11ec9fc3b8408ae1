/*
 * Shows every image on external storage in a three-column grid so the user can pick images into
 * WirelessSendFile's shared selection. initView checks the media read permissions and either calls
 * getData at once or shows a status layout whose retry asks for them first. getData shows a
 * loading state and runs run() on the IO dispatcher, which queries MediaStore, groups results by
 * folder and then posts the list back for display. The confirm label counts selected entries of
 * fileType 3, the type every image here is built with, and onRightClick toggles all images in or
 * out of the selection.
 */
package com.evraria.module_wireless_ransmission.activity

import android.Manifest
import android.content.Intent
import android.database.Cursor
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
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
import com.evraria.module_wireless_ransmission.adapter.WirelessPhoneAlbumAdapter
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessImageBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.model.SendApkModel
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//发送图片的页面
class WirelessSendAlbumActivity :
    BaseViewModelActivity<ActivityWirdlessImageBinding, SendApkModel>(), StatusAction,
    Runnable, HandlerAction {

    /**
     * Both are refilled on each load: allAlbum by run(), allImage on the main thread once run() has
     * read the images; every item is shared between its album list and allImage.
     */
    private val allAlbum: HashMap<String, MutableList<FileInfoEntity>> = HashMap()
    private val allImage: ArrayList<FileInfoEntity> = ArrayList()    //所有图片

    /**
     * The same three permissions are checked with XXPermissions in initView; the empty second
     * value of each pair is what gets passed to requestPermission.
     */
    private val permissions: MutableList<Pair<String, String>> = mutableListOf(
        Manifest.permission.READ_MEDIA_VIDEO to "",
        Manifest.permission.READ_MEDIA_AUDIO to "",
        Manifest.permission.READ_MEDIA_IMAGES to ""
    )

    private val phoneAlbumAdapter by lazy { WirelessPhoneAlbumAdapter(this) }

    override fun createViewModel() = SendApkModel()

    override fun createViewBinding() = ActivityWirdlessImageBinding.inflate(layoutInflater)

    override fun initView() {
        setTitle("图片传输")
        binding.recycleView.adapter = phoneAlbumAdapter.apply {
            binding.recycleView.layoutManager = GridLayoutManager(this@WirelessSendAlbumActivity, 3)
        }
        // allImage is still empty here, so the label reads 0/0 until the images are shown.
        binding.textName.text = "确定  (0/${allImage.size})"
        model.changeCount(0)
        model.selectCount.observe(this) {
            // Counts only fileType 3 entries in the shared map, so files selected on other tabs
            // are left out of this page's count.
            var count = 0
            WirelessSendFile.fileInfoMap.forEach { (_, file) ->
                if (file.fileType == 3) count++
            }
            model.changeCount(count)
            binding.textName.text = "确定  ($it/${allImage.size})"
        }
        if (XXPermissions.isGranted(
                this, mutableListOf(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            )
        ) {
            //已有权限，显示具体内容
            binding.textName.visibility = View.VISIBLE
            getData()
        } else {
            //无权限，申请权限
            showLayout(R.drawable.ic_phone_send_phone_permission,
                R.string.phone_send_phone_permission,
                "点击授权",
                object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        requestPermission(this@WirelessSendAlbumActivity, permissions) {
                            getData()
                        }
                    }
                })
        }
        // The confirm label only closes the screen; the picked images are already held in
        // WirelessSendFile.
        binding.textName.setOnFastClickListener { finish() }
    }

    private fun getData() {
        // The loading view is shown before the IO job starts, so it stays up while run() scans the
        // media store.
        showLoading(R.raw.animation_loading)
        lifecycleScope.launch(Dispatchers.IO) { run() }
    }


    //全选或者取消全选
    override fun onRightClick(view: TitleBar) {
        // If every image is already selected (count equals allImage.size), each selected image is
        // removed; otherwise addFileInfo is called for every image. Example: 10 images with 4
        // selected gives count 4, which is not 10, so all 10 go through addFileInfo.
        var count = 0
        WirelessSendFile.fileInfoMap.forEach { (_, file) ->
            if (file.fileType == 3) count++
        }
        allImage.forEach {
            if (WirelessSendFile.isFileInfoMapFile(it.path) && count == allImage.size) {
                WirelessSendFile.deleteFileInfo(it)
            } else WirelessSendFile.addFileInfo(it)
            phoneAlbumAdapter.notifyDataSetChanged()
        }
    }

    //读取图片数据
    override fun run() {
        val images = ArrayList<FileInfoEntity>()
        // Runs off the main thread; allAlbum is cleared here, while images is a local list handed
        // over only at the end.
        allAlbum.clear()
        var cursor: Cursor? = null
        val fileUri = MediaStore.Files.getContentUri("external")
        val media = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT, MediaStore.Files.FileColumns.SIZE
        )
        try {
            cursor = contentResolver.query(
                fileUri,
                media,
                "(media_type=?) AND " + MediaStore.Files.FileColumns.SIZE + ">0",
                arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()),
                "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
            )
            // A null cursor or one with no rows skips straight to the posted update, which then
            // shows the empty state.
            if (cursor != null && cursor.moveToFirst()) {
                val dataColumn = cursor.getColumnIndex(media[1])
                val nameColumn = cursor.getColumnIndex(media[2])
                val mimeTypeColumn = cursor.getColumnIndex(media[4])
                val fileSizeColumn = cursor.getColumnIndex(media[7])
                // In Kotlin a continue inside do-while jumps to the while condition, so each
                // skipped row still advances the cursor.
                do {
                    val fileSize = cursor.getLong(fileSizeColumn)
                    // Rows under 1024 bytes are dropped on top of the query's SIZE>0 filter, as
                    // are rows with no name, path or MIME type, and paths whose file is gone or is
                    // not a regular file.
                    if (fileSize < 1024) {
                        continue
                    }
                    val mimeType: String? = cursor.getString(mimeTypeColumn)
                    val name: String = cursor.getString(nameColumn) ?: continue
                    val path: String = cursor.getString(dataColumn) ?: continue
                    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)) {
                        continue
                    }
                    val file = File(path)
                    var albumName: String
                    if (!file.exists() || !file.isFile) {
                        continue
                    }
                    val parentFile = file.parentFile ?: continue
                    val item = FileInfoEntity(name, path, 3, fileSize)
                    // Albums are keyed by the parent folder's name alone, so /a/Camera/x.jpg and
                    // /b/Camera/y.jpg fall into the same "Camera" list.
                    albumName = parentFile.name
                    var albumList = allAlbum[albumName]
                    if (albumList == null) {
                        albumList = ArrayList()
                        allAlbum[albumName] = albumList
                    }
                    albumList.add(item)
                    images.add(item)
                } while (cursor.moveToNext())
                // The finally block closes the cursor only if it is still open, so this close and
                // the exception path each end with exactly one close.
                cursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.i("loadMedia Page Data Error: " + e.message)
        } finally {
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
        // The result is applied after 500 ms through postDelayed, where allImage and the adapter
        // are updated; the label keeps the current selectCount value but gets the new total.
        postDelayed({
            allImage.clear()
            allImage.addAll(images)
            binding.textName.text = "确定  (${model.selectCount.value}/${allImage.size})"
            binding.recycleView.scrollToPosition(0)
            phoneAlbumAdapter.refreshData(allImage)
            binding.recycleView.layoutAnimation = AnimationUtils.loadLayoutAnimation(
                this,
                R.anim.layout_fall_down
            )
            binding.recycleView.scheduleLayoutAnimation()
            // An empty result shows the empty state instead of completing, yet the confirm label
            // is made visible on both paths.
            if (allImage.isEmpty()) {
                showEmpty()
                binding.textName.visibility = View.VISIBLE
                return@postDelayed
            }
            showComplete()
            binding.textName.visibility = View.VISIBLE
        }, 500)
    }

    override fun getStatusLayout(): StatusLayout {
        return binding.statusLayout
    }

    private val startActivity: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val content =
                    it.data?.getStringExtra("codedContent") ?: ""
                if (content.isEmpty()) return@registerForActivityResult else WirelessSendProActivity.start(
                    this,
                    content
                )
                finish()
            }
        }


}
