/*
 * Drives TwoSecondScreen, which lists sent or received records depending on the TITLE_NAME extra,
 * against the real FileClassRepo database. Rows are selected by tap or by the title bar's right
 * button; selections land in FileUtil for sent records and in FileUtilNew for received ones, and
 * the delete view removes the selected records. Records are written through FileModel, and rows
 * are awaited with waitFor rather than read at once.
 */
package com.evraria.module_main

import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.evraria.layOut
import com.evraria.module_main.activity.TwoSecondScreen
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.entity.FileEntityReceive
import com.evraria.module_wireless_ransmission.model.FileModel
import com.evraria.module_wireless_ransmission.room.FileClassRepo
import com.evraria.module_wireless_ransmission.util.FileUtil
import com.evraria.module_wireless_ransmission.util.FileUtilNew
import com.evraria.pressRight
import com.evraria.row
import com.evraria.shownTitle
import com.evraria.waitFor
import kotlinx.coroutines.flow.first
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TwoSecondScreenTest {

    @Before
    fun clean() {
        // The repo's deletes run on a separate thread that is joined, so both tables are empty
        // before the test body starts.
        thread {
            FileClassRepo.getInstance().deleteAllFile()
            FileClassRepo.getInstance().deleteAllFileReceive()
        }.join()
        // Selection lives in the FileUtil and FileUtilNew objects for the whole process, so their
        // maps and select-all flags are reset as well.
        listOf(FileUtil, FileUtilNew).forEach { it.fileSelectMap.clear(); it.updateAllSelected(false) }
    }

    private fun open(title: String): TwoSecondScreen {
        val intent = Intent(RuntimeEnvironment.getApplication(), TwoSecondScreen::class.java)
            .putExtra("TITLE_NAME", title)
        return Robolectric.buildActivity(TwoSecondScreen::class.java, intent).setup().get()
    }

    /**
     * The order of rows is never assumed: the deletion checks read the surviving name from the
     * screen and compare it with the database.
     */
    private fun nameAt(activity: TwoSecondScreen, position: Int) =
        activity.binding.twoSecondScreen.row(position).findViewById<android.widget.TextView>(
            com.evraria.module_wireless_ransmission.R.id.tvApkName)!!.text.toString()

    private fun selected(activity: TwoSecondScreen, position: Int) =
        activity.binding.twoSecondScreen.row(position).findViewById<View>(
            com.evraria.module_wireless_ransmission.R.id.ivSelect)!!.isSelected

    @Test
    fun sentRecordsAreListedSelectedAndDeleted() {
        val model = FileModel()
        // The three records get fileType 2, 3 and 4 and sizes of 1024, 2048 and 3072 bytes.
        listOf("a.jpg", "b.mp4", "c.apk").forEachIndexed { i, name ->
            model.insertFile(FileEntity("/sdcard/$name", i + 2, name, 1024L * (i + 1)))
        }
        val activity = open("发送记录")
        val list = activity.binding.twoSecondScreen
        // The adapter must hold three items and layout must have bound three child views, so that
        // row() can find each holder.
        waitFor("three sent records") { list.adapter!!.itemCount == 3 && list.layOut().childCount == 3 }
        assertEquals(View.VISIBLE, activity.binding.twoSecondScreenTv.visibility)

        list.row(0).performClick()
        assertTrue(selected(activity, 0))
        // The tapped row's name becomes a key of FileUtil.fileSelectMap.
        assertEquals(setOf(nameAt(activity, 0)), FileUtil.fileSelectMap.keys)

        activity.binding.twoSecondScreenTi.pressRight()
        assertEquals(setOf("a.jpg", "b.mp4", "c.apk"), FileUtil.fileSelectMap.keys)
        // A record that arrives while all are selected leaves the selection as it was.
        model.insertFile(FileEntity("/sdcard/d.txt", 7, "d.txt", 10L))
        waitFor("the new record") { list.adapter!!.itemCount == 4 }
        assertEquals(setOf("a.jpg", "b.mp4", "c.apk"), FileUtil.fileSelectMap.keys)
        activity.binding.twoSecondScreenTi.pressRight()
        assertTrue(FileUtil.fileSelectMap.isEmpty())

        // After clear all, rows 1 to 3 are tapped and deleted, so only the name shown at row 0 may
        // remain in the database.
        val kept = nameAt(activity, 0)
        (1..3).forEach { list.row(it).performClick() }
        activity.binding.twoSecondScreenTv.performClick()
        waitFor("three rows deleted") { list.adapter!!.itemCount == 1 }
        // The flow's first emission is the table's current contents; single() fails unless exactly
        // one record survives.
        assertEquals(kept, runBlocking { FileClassRepo.getInstance().getAllFile().first() }.single().name)
        // The surviving row must not stay ticked after the delete.
        assertFalse(selected(activity, 0))
    }

    @Test
    fun receivedRecordsAreListedSelectedAndDeletedUnderTheirTitle() {
        val model = FileModel()
        model.insertFileReceive(FileEntityReceive(3, "x.jpg", 2048L, 2))
        model.insertFileReceive(FileEntityReceive(1, "通讯录-7", 40L, 2))
        val activity = open("接收记录")
        // The title bar shows the TITLE_NAME that was passed in.
        assertEquals("接收记录", activity.binding.twoSecondScreenTi.shownTitle)
        val list = activity.binding.twoSecondScreen
        waitFor("two received records") { list.adapter!!.itemCount == 2 && list.layOut().childCount == 2 }

        activity.binding.twoSecondScreenTi.pressRight()
        assertEquals(setOf("x.jpg", "通讯录-7"), FileUtilNew.fileSelectMap.keys)
        // Select all ticks the rows on screen as well as filling the map.
        assertTrue(selected(activity, 1))
        activity.binding.twoSecondScreenTi.pressRight()
        assertTrue(FileUtilNew.fileSelectMap.isEmpty())

        val kept = nameAt(activity, 1)
        list.row(0).performClick()
        activity.binding.twoSecondScreenTv.performClick()
        waitFor("one row deleted") { list.adapter!!.itemCount == 1 }
        assertEquals(kept, runBlocking { FileClassRepo.getInstance().getAllFileReceive().first() }.single().name)
    }

    @Test
    fun withNoRecordsTheEmptyViewShowsAndDeleteStaysHidden() {
        val activity = open("发送记录")
        val list = activity.binding.twoSecondScreen
        // With no records the list's only child is the empty view, and the delete view is
        // INVISIBLE rather than GONE.
        waitFor("the empty view") { list.layOut().childCount == 1 }
        assertEquals(View.INVISIBLE, activity.binding.twoSecondScreenTv.visibility)
    }
}
