/*
 * Checks navigation from the two home screens. After each tap the test reads the next started
 * activity from the shadow, so every assertion consumes exactly one intent, in order. The first
 * test covers HomeScreen's five icon rows and five text entries; the second covers
 * HomeSecondScreen's five category rows and their labels.
 */
package com.evraria.module_main

import android.widget.TextView
import com.evraria.module_main.activity.HomeScreen
import com.evraria.module_main.activity.HomeSecondScreen
import com.evraria.module_main.activity.TwoSecondScreen
import com.evraria.module_wireless_ransmission.activity.WirelessReceiverQrActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAlbumActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendApkActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendAudioActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendContactsActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendVideoActivity
import com.evraria.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    @Test
    fun everyIconAndEntryOpensItsScreen() {
        // setup() takes the activity through create, start and resume, so its binding and lists
        // are ready to click.
        val activity = Robolectric.buildActivity(HomeScreen::class.java).setup().get()
        // Row i of rvPhoneSend must open icons[i]: contacts, album, video, audio, then apps.
        val icons = listOf(
            WirelessSendContactsActivity::class.java, WirelessSendAlbumActivity::class.java,
            WirelessSendVideoActivity::class.java, WirelessSendAudioActivity::class.java,
            WirelessSendApkActivity::class.java
        )
        icons.forEachIndexed { i, screen ->
            val icon = activity.binding.rvPhoneSend.row(i).findViewById<android.view.View>(R.id.ivIcon)!!
            icon.performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the intent
            // from its own tap.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        val entries = listOf(
            activity.binding.tvSend to HomeSecondScreen::class.java,
            activity.binding.tvReceive to WirelessReceiverQrActivity::class.java,
            activity.binding.tvTransfer to WirelessSendActivity::class.java,
            activity.binding.tvSentRecords to TwoSecondScreen::class.java,
            activity.binding.tvReceivedRecords to TwoSecondScreen::class.java
        )
        for ((entry, screen) in entries) {
            entry.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // Both record entries open TwoSecondScreen and are told apart only by TITLE_NAME,
            // which must equal the text of the entry that was tapped.
            if (screen == TwoSecondScreen::class.java) {
                assertEquals((entry as TextView).text.toString(), intent.getStringExtra("TITLE_NAME"))
            }
        }
    }

    @Test
    fun categoryRowsOpenTheFiveChoosers() {
        val activity = Robolectric.buildActivity(HomeSecondScreen::class.java).setup().get()
        // HomeSecondScreen orders its categories differently from HomeScreen's icons: apps first
        // and contacts last.
        val choosers = listOf(
            WirelessSendApkActivity::class.java, WirelessSendAlbumActivity::class.java,
            WirelessSendVideoActivity::class.java, WirelessSendAudioActivity::class.java,
            WirelessSendContactsActivity::class.java
        )
        // names[i] is the label row i must show before it is tapped.
        val names = listOf("应用", "图片", "视频", "音频", "联系人")
        choosers.forEachIndexed { i, screen ->
            val row = activity.binding.homeSecondRy.row(i)
            assertEquals(names[i], row.findViewById<TextView>(R.id.secondRyTv)!!.text.toString())
            row.performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }
}
