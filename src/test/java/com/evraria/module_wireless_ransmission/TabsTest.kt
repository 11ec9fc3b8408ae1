/*
 * Drives WirelessSendActivity's six tabs against fake content providers, a shadow package manager
 * and files on emulated external storage. open() builds a fresh activity, selects a tab and waits
 * for that tab's RecyclerView, since the list exists only after selection. Tests then wait again
 * for rows, because items arrive later. clean() empties WirelessSendFile.fileInfoMap before each
 * test, so selections pile up across the activities of one test but not between tests.
 */
package com.evraria.module_wireless_ransmission

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.provider.MediaStore.Files.FileColumns
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evraria.ContactsProvider
import com.evraria.MediaStoreProvider
import com.evraria.answerPermissionRequest
import com.evraria.lib_base.model.BaseRvAdapter
import com.evraria.module_wireless_ransmission.activity.WirelessSendActivity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.evraria.module_wireless_ransmission.view.SideBar
import com.evraria.row
import com.evraria.texts
import com.evraria.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Indexed by tab position: lists[tab] is the RecyclerView id shown by that tab.
     */
    private val lists = listOf(R.id.rvNumber, R.id.rvPhoto, R.id.rvVideo, R.id.rvAudio, R.id.rvApk, R.id.rvFile)

    @Before
    fun clean() {
        WirelessSendFile.fileInfoMap.clear()
    }

    private fun contacts(vararg names: String) =
        Robolectric.setupContentProvider(ContactsProvider::class.java, "com.android.contacts").apply {
            // Ids start at 1 and each number is "100" plus the index, so Alice becomes (1, Alice,
            // 1000) and Bob becomes (2, Bob, 1001).
            names.forEachIndexed { i, name -> contacts += Triple(i + 1L, name, "100$i") }
        }

    private fun open(tab: Int): Pair<WirelessSendActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(WirelessSendActivity::class.java).setup().get()
        activity.binding.tbType.getTabAt(tab)!!.select()
        waitFor("tab $tab") { activity.findViewById<RecyclerView>(lists[tab]) != null }
        return activity to activity.findViewById(lists[tab])!!
    }

    @Test
    fun eachTabListsItsItemsAndQueuesATappedOne() {
        contacts("Alice", "Bob")
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        MediaStoreProvider.add(FileColumns.MEDIA_TYPE_IMAGE, "p.jpg", "image/jpeg", 2048, 1)
        MediaStoreProvider.add(FileColumns.MEDIA_TYPE_VIDEO, "v.mp4", "video/mp4", 4096, 2, 5000)
        MediaStoreProvider.add(FileColumns.MEDIA_TYPE_AUDIO, "s.mp3", "audio/mpeg", 4096, 3, 5000)
        // The installed package's sourceDir points at this real 2048-byte file on disk.
        val apk = File(app.cacheDir, "notes.apk").apply { writeBytes(ByteArray(2048)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; sourceDir = apk.path }
        })
        File(Environment.getExternalStorageDirectory(), "docs").mkdirs()
        File(Environment.getExternalStorageDirectory(), "docs/report.pdf").writeText("pdf")
        File(Environment.getExternalStorageDirectory(), "docs/data.bin").writeText("bin")
        // Every permission is granted up front so each tab loads without asking; the contacts test
        // below covers the asking path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, "com.android.permission.GET_INSTALLED_APPS")

        // tab, the row to tap (contacts start with a letter header), what it queues
        val expected = listOf(Triple(0, 1, 1), Triple(1, 0, 3), Triple(2, 0, 2), Triple(3, 0, 5), Triple(4, 0, 4), Triple(5, 0, 9))
        // Each tap must queue its item with the type in the third column: 1 for the contact, 3 for
        // the image, 2 for the video, 5 for the audio, 4 for the app and 9 for the PDF. last()
        // reads the newest entry because the map keeps insertion order.
        for ((tab, row, type) in expected) {
            val (_, list) = open(tab)
            // The test waits for enough rows and for the selection mark in the tapped row, so a
            // row without that mark is never tapped.
            waitFor("the items of tab $tab") { list.adapter!!.itemCount > row && list.row(row).findViewById<View>(R.id.ivSelect) != null }
            list.row(row).performClick()
            assertEquals(type, WirelessSendFile.fileInfoMap.values.last().fileType)
            // The photo query must not have run on the main thread.
            if (tab == 1) assertFalse(MediaStoreProvider.queriedOnMainThread)
            // Of the two files under docs, only report.pdf is listed and data.bin is left out.
            if (tab == 5) assertEquals(listOf("report.pdf"), (0 until list.adapter!!.itemCount).map {
                list.row(it).findViewById<TextView>(R.id.tvApkName)!!.text.toString() })
        }
        // There are six entries, one from each tab, even though each tab ran in a separately built
        // activity.
        assertEquals(6, WirelessSendFile.fileInfoMap.size)
    }

    @Test
    fun tabsLeftBeforeTheirItemsArriveOrShownAgainLoadTheirItems() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        MediaStoreProvider.add(FileColumns.MEDIA_TYPE_IMAGE, "p.jpg", "image/jpeg", 2048, 1)
        MediaStoreProvider.add(FileColumns.MEDIA_TYPE_VIDEO, "v.mp4", "video/mp4", 4096, 2, 5000)
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val (activity, photos) = open(1)
        // Reads the size of BaseRvAdapter's dataList instead of itemCount.
        val items = { list: RecyclerView -> (list.adapter as BaseRvAdapter<*, *>).dataList.size }
        waitFor("the image") { items(photos) == 1 }
        activity.binding.tbType.getTabAt(2)!!.select()
        // Running the pending fragment transactions makes rvVideo exist now. Tab 3 is then
        // selected at once, before the videos need to have arrived, and the list that was left
        // must still fill.
        activity.supportFragmentManager.executePendingTransactions()
        val videos = activity.findViewById<RecyclerView>(R.id.rvVideo)!!
        activity.binding.tbType.getTabAt(3)!!.select()
        activity.supportFragmentManager.executePendingTransactions()
        waitFor("the videos of the tab left") { items(videos) == 1 }

        // This image is added after the first load, so two photos show only if the tab queries
        // again when it is shown again.
        MediaStoreProvider.add(FileColumns.MEDIA_TYPE_IMAGE, "q.jpg", "image/jpeg", 2048, 3)
        activity.binding.tbType.getTabAt(1)!!.select()
        waitFor("the images read again") { activity.findViewById<RecyclerView>(R.id.rvPhoto)?.let { items(it) } == 2 }
    }

    @Test
    fun contactsTabAsksForThePermissionAndItsSideBarJumpsToALetter() {
        // The list has 24 names under 17 initial letters (A to P, plus W), so the full list holds
        // 24 items and 17 headers.
        contacts(*(("Adam Amy Anna Ava Bella Ben Carl Cindy Dan Dora Eve Finn Gus Hal Ivy Jon Kim Leo Max Ned " +
            "Olga Pam Walt Wendy").split(" ").toTypedArray()))
        val (activity, list) = open(0)
        // Without READ_CONTACTS the list holds a single prompt row. Tapping it requests both
        // contacts permissions, which are then answered.
        waitFor("the empty view") { list.adapter!!.itemCount == 1 && list.row(0).texts().isNotEmpty() }
        assertEquals(listOf("未获取权限，无法获得数据，点击申请权限"), list.row(0).texts())
        list.row(0).performClick()
        answerPermissionRequest(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        waitFor("the contacts") { list.adapter!!.itemCount == 24 + 17 }

        val slide = activity.findViewById<SideBar>(R.id.slide)!!
        // Aims at the middle of H's slot. For example, with a 270-pixel bar and H at index 7 of 27
        // characters, y = 270 × 7.5 / 27 = 75.
        val y = slide.height * (SideBar.characters.indexOf("H") + 0.5f) / SideBar.characters.size
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, y, 0))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvDialog)!!.visibility)
        // The list is measured and laid out by hand at 480×400 so that
        // findFirstVisibleItemPosition reflects the jump; the first visible row must be the H
        // header.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 400)
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertEquals("H", list.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<TextView>(R.id.tvName)!!.text)
    }
}
