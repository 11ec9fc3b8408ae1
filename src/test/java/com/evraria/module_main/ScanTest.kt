/*
 * Covers both ways into scanning a receiver's QR code: the scan view on HomeSecondScreen and the
 * OK button on WirelessSendActivity. Each starts CaptureActivity and, given a result whose
 * codedContent extra holds the receiver's JSON, opens WirelessSendProActivity with that JSON as
 * SEND_ID_WIRELESS and finishes. The send queue is cleared before each test because
 * WirelessSendFile keeps it for the whole process.
 */
package com.evraria.module_main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.evraria.answerPermissionRequest
import com.evraria.module_main.activity.HomeSecondScreen
import com.evraria.module_wireless_ransmission.activity.WirelessSendActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendProActivity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanTest {

    @Before
    fun clean() {
        WirelessSendFile.fileInfoMap.clear()
    }

    private fun scanned(content: String) = Intent().putExtra("codedContent", content)

    @Test
    fun scanButtonAsksForTheCameraThenAScanOpensTheSendScreen() {
        val activity = Robolectric.buildActivity(HomeSecondScreen::class.java).setup().get()
        activity.binding.homeSecondTv.performClick()
        // Without a camera grant the tap first starts the system's permission request;
        // answerPermissionRequest grants it and replays the result, and only then is the scanner
        // started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).peekNextStartedActivity().action)
        answerPermissionRequest(activity, Manifest.permission.CAMERA)
        val scanner = shadowOf(activity).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, scanner.component!!.className)

        // An empty scan result leaves the screen open and starts nothing.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, scanned(""))
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).peekNextStartedActivity())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.binding.homeSecondTv.performClick()
        val scanAgain = shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(scanAgain, Activity.RESULT_OK, scanned("{\"ipText\":\"127.0.0.1\",\"port\":1}"))
        val send = shadowOf(activity).nextStartedActivity
        assertEquals(WirelessSendProActivity::class.java.name, send.component!!.className)
        assertEquals("{\"ipText\":\"127.0.0.1\",\"port\":1}", send.getStringExtra("SEND_ID_WIRELESS"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sendButtonScansOnlyWithFilesQueued() {
        val controller = Robolectric.buildActivity(WirelessSendActivity::class.java).setup()
        val activity = controller.get()
        // With an empty queue, OK shows a toast and starts nothing.
        activity.binding.btnOk.performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        WirelessSendFile.addFileInfo(FileInfoEntity("a.txt", "/sdcard/a.txt", 7, 5))
        // Once a file is queued and the camera is already granted, the same tap goes straight to
        // the scanner with no permission request in between.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.binding.btnOk.performClick()
        val scanner = shadowOf(activity).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, scanner.component!!.className)
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, scanned("{\"ipText\":\"127.0.0.1\",\"port\":2}"))
        assertEquals(WirelessSendProActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
