/*
 * Lists the device's image files in a RecyclerView, loading them from MediaStore on a background
 * coroutine once storage permission is held. initView picks the layout and the empty-state view
 * from the MANAGE_EXTERNAL_STORAGE check; without the permission, tapping that view asks for it
 * and then runs initData. initData fills allImage, a flat list ordered newest-modified first, and
 * allAlbum, the same entries grouped by folder name. After a delay it switches to a 3-column grid,
 * hides the wait dialog and hands allImage to the adapter. The coroutine scope is shared with
 * onDestroy, which cancels loads still running.
 */
package com.evraria.module_wireless_ransmission.fragment

import android.database.Cursor
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.XXPermissions
import com.evraria.lib_base.model.BaseViewModel
import com.evraria.lib_base.model.BaseViewModelFragment
import com.evraria.lib_base.webView.HandlerAction
import com.evraria.module_permission.requestPermission
import com.evraria.module_wireless_ransmission.adapter.WirelessPhoneAlbumAdapter
import com.evraria.module_wireless_ransmission.databinding.AdapterWirelessNullBinding
import com.evraria.module_wireless_ransmission.databinding.FragmentWirdlessPhotoAlbumBinding
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.kongzue.dialogx.dialogs.WaitDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import java.io.File

class WirelessPhotoAlbumFragment() :
    BaseViewModelFragment<FragmentWirdlessPhotoAlbumBinding, BaseViewModel>(),
    HandlerAction {

    override fun createViewModel() = BaseViewModel()

    override fun createViewBinding(): FragmentWirdlessPhotoAlbumBinding {
        return FragmentWirdlessPhotoAlbumBinding.inflate(layoutInflater)
    }

    /**
     * Built lazily on first access, which happens in initView, so requireContext is only called
     * once the fragment has a view.
     */
    private val phoneAlbumAdapter: WirelessPhoneAlbumAdapter by lazy {
        WirelessPhoneAlbumAdapter(requireContext())
    }
    /**
     * MainScope dispatches to the main thread by default; initData overrides this with
     * Dispatchers.IO for the query.
     */
    private val scope = MainScope()
    /**
     * initView checks only the first entry, while requestPermission receives the whole list.
     */
    private val permissions: MutableList<Pair<String, String>> = mutableListOf(
        "android.permission.MANAGE_EXTERNAL_STORAGE" to "",
    )

    /**
     * Keyed by the parent folder's name rather than its full path, so "/a/Camera" and "/b/Camera"
     * share one list.
     */
    private val allAlbum = HashMap<String, MutableList<FileInfoEntity>>()
    private val allImage = mutableListOf<FileInfoEntity>()
    override fun initView(view: View) {
        binding.rvPhoto.adapter = phoneAlbumAdapter
        // This one check decides both the starting layout and whether data is loaded now or only
        // after a tap.
        val granted = XXPermissions.isGranted(requireActivity(), permissions[0].first)
        if (granted) {
            binding.rvPhoto.layoutManager = GridLayoutManager(requireContext(),3)
        }else{
            // Without permission, only the empty-state view is shown, in a single column; a later
            // successful initData replaces this with the grid.
            binding.rvPhoto.layoutManager = LinearLayoutManager(requireContext())
        }
        val layoutBinding =
            AdapterWirelessNullBinding.inflate(layoutInflater, binding.root, false)
        if (granted) {
            initData()
            layoutBinding.tvPermission.text = "空空如也哦~"
        }else{
            layoutBinding.tvPermission.text = "未获取权限，无法获得数据，点击申请权限"
            layoutBinding.root.setOnClickListener{
                // Loading, and the grid that comes with it, starts only from this callback once
                // permission has been granted.
                requestPermission(permissions){
                    initData()
                }
            }
        }
        phoneAlbumAdapter.setNullView(layoutBinding)
    }

    private fun initData() {
        // Shown on the caller's thread; it is dismissed only in the delayed block below, which
        // runs after the try/finally, so a failed query still closes it.
        WaitDialog.show("请稍后...")
        // The query runs on IO; the lists are emptied first, so a view made again lists each image once.
        scope.launch(Dispatchers.IO) {
            allAlbum.clear()
            allImage.clear()
            //region 获取目录下数据
            val externalContentUri = MediaStore.Files.getContentUri("external")
            val contentResolver = requireActivity().contentResolver
            val mediaColumn = arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE,
            )
            var cursor: Cursor? = null
            try {
                // Only rows with MEDIA_TYPE image and SIZE above 0 are returned, newest
                // DATE_MODIFIED first; this order is kept in allImage.
                cursor = contentResolver.query(
                    externalContentUri,
                    mediaColumn,
                    "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=?) AND ${MediaStore.MediaColumns.SIZE}>0",
                    arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()),
                    "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
                )

                if (cursor != null && cursor.moveToFirst()) {
                    // Indexes 1, 2, 4 and 7 of mediaColumn are DATA, DISPLAY_NAME, MIME_TYPE and
                    // SIZE; each index is looked up once, not per row.
                    val pathColumn = cursor.getColumnIndex(mediaColumn[1])
                    val nameColumn = cursor.getColumnIndex(mediaColumn[2])
                    val mimeTypeColumn = cursor.getColumnIndex(mediaColumn[4])
                    val sizeColumn = cursor.getColumnIndex(mediaColumn[7])
                    do {
                        val fileSize = cursor.getLong(sizeColumn)
                        // In a Kotlin do-while, continue still evaluates moveToNext(), so skipped
                        // rows advance the cursor; an 800-byte file is dropped, while a 1024-byte
                        // one is kept.
                        if (fileSize < 1024) {
                            // 过滤掉小于1kb的文件
                            continue
                        }

                        val mimeType = cursor.getString(mimeTypeColumn)

                        val name = cursor.getString(nameColumn) ?: continue
                        val dataPath = cursor.getString(pathColumn)
                        if (TextUtils.isEmpty(dataPath) || TextUtils.isEmpty(mimeType)) {
                            continue
                        }

                        val file = File(dataPath)
                        // A row is kept only if its path names an existing regular file on disk.
                        if (file.exists() && file.isFile) {
                            val parentFile = file.parentFile ?: continue
                            val fileInfoEntity = FileInfoEntity(
                                name,
                                dataPath,
                                3,
                                fileSize
                            )
                            // For "/storage/emulated/0/DCIM/Camera/a.jpg" the key is "Camera".
                            val key: String = parentFile.name
                            var data = allAlbum[key]
                            if (data == null) {
                                data = mutableListOf()
                                allAlbum[key] = data
                            }
                            data.add(fileInfoEntity)
                            // The same entity object is put in both the folder list and the flat
                            // list.
                            allImage.add(fileInfoEntity)
                        }
                    } while (cursor.moveToNext())
                    // Closed here on success; the finally block closes the cursor only if an
                    // exception left it open, which the isClosed check guards.
                    cursor.close()
                }
            } catch (e: Exception) {
                // Any exception is logged and swallowed, so images gathered before the failure
                // remain in allImage and are still shown.
                e.printStackTrace()
                LogUtils.i("loadMedia Page Data Error: ${e.message}")
            } finally {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            }
            // This fires 500 ms after the load has finished, on the main thread.
            postDelayed({
                // The grid is set here whatever layout initView chose, so a load started after a
                // permission grant also leaves the single column.
                binding.rvPhoto.layoutManager = GridLayoutManager(binding.rvPhoto.context,3)
                WaitDialog.dismiss()
                phoneAlbumAdapter.refreshData(allImage)
            },500)
        }
        //endregion
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any load still running once the fragment is destroyed; the tab may be shown again.
        scope.coroutineContext.cancelChildren()
    }
}
