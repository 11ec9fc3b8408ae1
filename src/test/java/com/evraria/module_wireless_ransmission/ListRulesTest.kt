/*
 * Checks two list rules without any screen of the app. The first is how PinyinUtils.HanToPin turns
 * contacts into lettered header and item rows. The second is how MyWirelessFileAdapter queues
 * tapped document rows into the shared WirelessSendFile.fileInfoMap, with a type taken from the
 * file's suffix. The second test empties that map first, because it is process-wide state that
 * earlier tests may have filled.
 */
package com.evraria.module_wireless_ransmission

import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evraria.MediaStoreProvider
import com.evraria.module_wireless_ransmission.adapter.MyWirelessFileAdapter
import com.evraria.module_wireless_ransmission.entity.ContactsInfo
import com.evraria.module_wireless_ransmission.entity.FileEntity
import com.evraria.module_wireless_ransmission.util.PinyinUtils
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.evraria.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListRulesTest {

    @Test
    fun contactsAreSortedByPinyinWithAHeaderBeforeEachLetter() {
        // The names mix Han and Latin text, a name starting with a digit and a null name. The
        // expected rows put headers in letter order and gather the digit and null names under a
        // final "#" header.
        val names = listOf("张三", "li si", "Bob", "123", null, "阿明", "李四")
        val rows = PinyinUtils.HanToPin(names.mapIndexed { i, name -> ContactsInfo(i.toLong(), name, emptyList()) })
        assertEquals(
            listOf("head A", "item 阿明", "head B", "item Bob", "head L", "item li si", "item 李四",
                "head Z", "item 张三", "head #", "item null", "item 123"),
            rows.map { it.itemType + " " + (if (it.itemType == "head") it.itemName else it.contactsInfo.displayName) })
        // Each header must carry the ContactsInfo of the first item under its letter, so a
        // header's itemName is the letter it shares with its items.
        rows.filter { it.itemType == "head" }.forEach { head ->
            assertEquals(rows.first { it.itemType != "head" && it.itemName == head.itemName }.contactsInfo, head.contactsInfo)
        }
    }

    @Test
    fun documentRowsQueueTheirFileWithTheTypeOfItsSuffix() {
        WirelessSendFile.fileInfoMap.clear()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val adapter = MyWirelessFileAdapter(activity)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        // Each file holds five bytes, so every FileEntity below gets a length of 5.
        val files = listOf("a.pdf", "b.docx", "c.md").map { File(activity.cacheDir, it).apply { writeText("12345") } }
        adapter.refreshData(files.map { FileEntity(it.path, 0, it.name, it.length()) })
        assertEquals("b.docx", list.row(1).findViewById<TextView>(R.id.tvApkName)!!.text)
        (0 until 3).forEach { list.row(it).performClick() }
        // Tapping rows 0, 1 and 2 queues .pdf as 9, .docx as 8 and .md as 6, and the map's values
        // come back in tapping order.
        assertEquals(listOf(9, 8, 6), WirelessSendFile.fileInfoMap.values.map { it.fileType })
        assertTrue(list.row(0).findViewById<android.view.View>(R.id.ivSelect)!!.isSelected)
        // A second tap on the queued a.pdf removes it, which leaves the other two in their tapping
        // order.
        list.row(0).performClick()
        assertEquals(listOf("b.docx", "c.md"), WirelessSendFile.fileInfoMap.values.map { it.name })

        // A row given as a content URI is queued under its file's path, and a second tap takes it out.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val report = MediaStoreProvider.add(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, "r.pdf", "application/pdf", 2048, 1)
        WirelessSendFile.fileInfoMap.clear()
        adapter.refreshData(listOf(FileEntity("content://media/external/file/1", 0, "r.pdf", 2048)))
        list.row(0).performClick()
        // The entry's path is the one the provider stores for the file, not the content URI that
        // the row was given.
        assertEquals(report.path, WirelessSendFile.fileInfoMap.values.single().path)
        // Once the row is bound again, it must still show as selected while its file stays queued.
        adapter.notifyItemChanged(0)
        assertTrue(list.row(0).findViewById<android.view.View>(R.id.ivSelect)!!.isSelected)
        list.row(0).performClick()
        assertTrue(WirelessSendFile.fileInfoMap.isEmpty())
    }
}
