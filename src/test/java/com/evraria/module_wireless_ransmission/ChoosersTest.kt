/*
 * Opens each chooser (apps, images, videos, audio, contacts) on top of the test's own data:
 * packages installed through the shadow package manager, MediaStoreProvider on the media authority
 * and ContactsProvider on the contacts authority. All choosers share the
 * ActivityWirdlessImageBinding layout, so checkSelection runs one script on each: tap row 0,
 * select all, clear all, checking the ticks, the label's count and WirelessSendFile.fileInfoMap,
 * which is cleared before every test. The other checks pin which rows get listed and the fileType
 * each chooser queues.
 */
package com.evraria.module_wireless_ransmission

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.evraria.ContactsProvider
import com.evraria.MediaStoreProvider
import com.evraria.module_wireless_ransmission.activity.WirelessSendContactsActivity
import com.evraria.module_wireless_ransmission.entity.ContactsEntity
import com.evraria.allViews
import com.evraria.answerPermissionRequest
import com.evraria.layOut
import com.evraria.lib_base.model.BaseViewModelActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAlbumActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendApkActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAudioActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendVideoActivity
import com.evraria.module_wireless_ransmission.databinding.ActivityWirdlessImageBinding
import com.evraria.module_wireless_ransmission.util.ApkInfosUtils
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.evraria.pressRight
import com.evraria.row
import com.evraria.texts
import com.evraria.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChoosersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
        Manifest.permission.READ_MEDIA_IMAGES)

    @Before
    fun clean() {
        WirelessSendFile.fileInfoMap.clear()
    }

    private fun installApp(name: String) {
        // The package's sourceDir points at a 2048-byte file that really exists, and
        // nonLocalizedLabel gives it name as its label.
        val apk = File(app.cacheDir, "$name.apk").apply { writeBytes(ByteArray(2048)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.$name"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.$name"
                sourceDir = apk.path
                nonLocalizedLabel = name
            }
        })
    }

    /**
     * label is textName's text; its trailing (selected/total) count is what checkSelection
     * compares.
     */
    private val BaseViewModelActivity<ActivityWirdlessImageBinding, *>.label get() = binding.textName.text.toString()

    /**
     * ticked reads the selected state of the row's ivSelect view, the tick the user sees.
     */
    private fun RecyclerView.ticked(position: Int) = row(position).findViewById<View>(R.id.ivSelect)!!.isSelected

    /** Waits for the list, then checks a tap, select all, clear all and the label through them all. */
    private fun checkSelection(activity: BaseViewModelActivity<ActivityWirdlessImageBinding, *>, total: Int) {
        val list = activity.binding.recycleView
        // Rows must be both in the adapter and laid out as children before row() can click them.
        waitFor("$total rows") { list.adapter!!.itemCount == total && list.layOut().childCount == total }
        // Once rows are loaded the status layout is GONE.
        assertEquals(View.GONE, activity.binding.statusLayout.visibility)
        list.row(0).performClick()
        assertTrue(list.ticked(0))
        assertEquals("确定  (1/$total)", activity.label)
        activity.binding.titleBar.pressRight()
        // Select all is awaited through the map's size before the ticks and label are read.
        waitFor("all selected") { WirelessSendFile.fileInfoMap.size == total }
        assertTrue((0 until total).all { list.ticked(it) })
        assertEquals("确定  ($total/$total)", activity.label)
        activity.binding.titleBar.pressRight()
        waitFor("none selected") { WirelessSendFile.fileInfoMap.isEmpty() }
        assertFalse(list.ticked(0))
        assertEquals("确定  (0/$total)", activity.label)
    }

    @Test
    fun appsAreListedAndSelected() {
        installApp("notes")
        installApp("maps")
        // The apps chooser lists packages only with GET_INSTALLED_APPS granted; the next test
        // shows the screen without it.
        shadowOf(app).grantPermissions("com.android.permission.GET_INSTALLED_APPS")
        val activity = Robolectric.buildActivity(WirelessSendApkActivity::class.java).setup().get()
        assertTrue(activity.binding.titleBar.texts().contains("应用传输"))
        // The total comes from ApkInfosUtils itself, so the test does not depend on how many
        // packages the environment already has; it only requires the two installed here.
        val total = ApkInfosUtils.getAllInstalledApkInfo(app).size
        assertTrue(total >= 2)
        checkSelection(activity, total)
        assertTrue(WirelessSendFile.fileInfoMap.isEmpty())
        activity.binding.recycleView.row(0).performClick()
        // Apps are queued with fileType 4, the value of WirelessSendFile.apk.
        assertEquals(4, WirelessSendFile.fileInfoMap.values.single().fileType)
    }

    @Test
    fun withoutThePermissionTheStatusLayoutAsksAndItsButtonLoads() {
        installApp("notes")
        val activity = Robolectric.buildActivity(WirelessSendApkActivity::class.java).setup().get()
        val status = activity.binding.statusLayout
        assertTrue(status.texts().contains(app.getString(R.string.phone_send_apk_permission)))
        // The status layout's single button asks for the permission; answering it loads the apps
        // and hides the status layout.
        status.allViews().filterIsInstance<android.widget.Button>().single().performClick()
        answerPermissionRequest(activity, "com.android.permission.GET_INSTALLED_APPS")
        val total = ApkInfosUtils.getAllInstalledApkInfo(app).size
        waitFor("the apps") { activity.binding.recycleView.adapter!!.itemCount == total }
        assertEquals(View.GONE, status.visibility)
    }

    @Test
    fun imagesOfAtLeast1KbAreListedNewestFirst() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        MediaStoreProvider.add(image, "old.jpg", "image/jpeg", 2048, 100)
        MediaStoreProvider.add(image, "new.jpg", "image/jpeg", 4096, 300)
        // Only old.jpg and new.jpg should be listed: tiny.jpg has 1000 bytes, under 1 KB (1024),
        // and clip.mp4 is a video.
        MediaStoreProvider.add(image, "tiny.jpg", "image/jpeg", 1000, 200)
        MediaStoreProvider.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "clip.mp4", "video/mp4", 4096, 400)
        shadowOf(app).grantPermissions(*media)
        val activity = Robolectric.buildActivity(WirelessSendAlbumActivity::class.java).setup().get()
        checkSelection(activity, 2)
        activity.binding.recycleView.row(0).performClick()
        // new.jpg was modified at 300 and old.jpg at 100, so newest first puts new.jpg at row 0.
        assertEquals("new.jpg", WirelessSendFile.fileInfoMap.values.single().name)
    }

    @Test
    fun withNoImagesTheEmptyStateShows() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        shadowOf(app).grantPermissions(*media)
        val activity = Robolectric.buildActivity(WirelessSendAlbumActivity::class.java).setup().get()
        // With the permission granted but no images, the status layout shows its empty text while
        // textName stays VISIBLE.
        waitFor("the empty state") { activity.binding.statusLayout.texts().contains("空空如也哦~") }
        assertEquals(View.VISIBLE, activity.binding.textName.visibility)
    }

    @Test
    fun videosAreListedAndSelected() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        MediaStoreProvider.add(video, "a.mp4", "video/mp4", 4096, 100, 5000)
        MediaStoreProvider.add(video, "b.mp4", "video/mp4", 8192, 200, 7000)
        MediaStoreProvider.add(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, "s.mp3", "audio/mpeg", 4096, 300, 3000)
        shadowOf(app).grantPermissions(*media)
        val activity = Robolectric.buildActivity(WirelessSendVideoActivity::class.java).setup().get()
        // Before any tap the label already counts 2 videos; the audio row s.mp3 is not listed.
        waitFor("the total in the label") { activity.label == "确定  (0/2)" }
        checkSelection(activity, 2)
        activity.binding.recycleView.row(0).performClick()
        // Videos are queued with fileType 2.
        assertEquals(2, WirelessSendFile.fileInfoMap.values.single().fileType)
    }

    @Test
    fun audioIsListedAndSelected() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val audio = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
        MediaStoreProvider.add(audio, "a.mp3", "audio/mpeg", 4096, 100, 5000)
        MediaStoreProvider.add(audio, "b.mp3", "audio/mpeg", 8192, 200, 7000)
        MediaStoreProvider.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "v.mp4", "video/mp4", 4096, 300, 3000)
        shadowOf(app).grantPermissions(*media)
        val activity = Robolectric.buildActivity(WirelessSendAudioActivity::class.java).setup().get()
        checkSelection(activity, 2)
        activity.binding.recycleView.row(0).performClick()
        val queued = WirelessSendFile.fileInfoMap.values.single()
        // Audio is queued with fileType 5, and its path must name the file that
        // MediaStoreProvider.add wrote.
        assertEquals(5, queued.fileType)
        assertTrue(File(queued.path).isFile)
    }

    @Test
    fun contactsAreListedUnderLettersAndQueuedAsJsonFiles() {
        val provider = Robolectric.setupContentProvider(ContactsProvider::class.java, "com.android.contacts")
        provider.contacts += Triple(1L, "王五", "13800000001")
        provider.contacts += Triple(2L, "Alice", "555")
        // Wendy has no number but is still listed and counted, which makes three contacts in all.
        provider.contacts += Triple(3L, "Wendy", null)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = Robolectric.buildActivity(WirelessSendContactsActivity::class.java).setup().get()
        val list = activity.binding.recycleView
        // Five rows: the letter headers A and W plus three contacts, with 王五 filed under W ahead
        // of Wendy.
        waitFor("the contacts") { list.adapter!!.itemCount == 5 && list.layOut().childCount == 5 }
        assertEquals("确定  (0/3)", activity.label)
        assertEquals(listOf("A", "Alice", "W", "王五", "Wendy"),
            (0 until 5).map { list.row(it).findViewById<android.widget.TextView>(R.id.tvName)!!.text.toString() })
        // Row 3 is 王五; tapping it writes a file holding the contact as JSON and queues it as 通讯录-1
        // with fileType 1.
        list.row(3).performClick()
        assertTrue(list.ticked(3))
        assertEquals("确定  (1/3)", activity.label)
        val queued = WirelessSendFile.fileInfoMap.values.single()
        assertEquals("通讯录-1", queued.name)
        assertEquals(1, queued.fileType)
        // The file's JSON, parsed back, must equal the tapped contact's name and number.
        assertEquals(ContactsEntity("王五", "13800000001"),
            GsonUtils.fromJson(File(queued.path).readText(), ContactsEntity::class.java))
        activity.binding.titleBar.pressRight()
        // Select all queues one file for each of the three contacts, Wendy included.
        assertEquals(3, WirelessSendFile.fileInfoMap.size)
        assertEquals("确定  (3/3)", activity.label)
        activity.binding.titleBar.pressRight()
        assertTrue(WirelessSendFile.fileInfoMap.isEmpty())
        // A row ticked before the clear is queued again by its next tap.
        list.row(3).performClick()
        assertEquals(1, WirelessSendFile.fileInfoMap.size)
    }
}
