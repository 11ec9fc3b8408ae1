/*
 * Runs real socket transfers over the loopback between WirelessReceiverQrActivity and
 * WirelessSendProActivity in one process. The test decodes the receiver's QR code with ZXing to
 * get the JSON IpPortEntity, then hands it to the sender through start(). It waits on EventBus
 * codes collected by onEvent, then checks received bytes, imported contacts, both lists, the
 * progress bars and the stored records. setUp empties the send queue and both record tables so
 * counts start at zero, and tearDown closes every activity that open() created.
 */
package com.evraria.module_wireless_ransmission

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.provider.ContactsContract
import com.blankj.utilcode.util.GsonUtils
import com.evraria.ContactsProvider
import com.evraria.lib_base.entity.EventEntity
import com.evraria.module_wireless_ransmission.activity.WirelessReceiverQrActivity
import com.evraria.module_wireless_ransmission.activity.WirelessSendProActivity
import com.evraria.module_wireless_ransmission.entity.ContactsEntity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.entity.IpPortEntity
import com.evraria.module_wireless_ransmission.room.FileClassRepo
import com.evraria.module_wireless_ransmission.util.SocketManager
import com.evraria.module_wireless_ransmission.util.WirelessSendFile
import com.evraria.row
import com.evraria.waitFor
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Native graphics give the QR bitmap real pixels, which the decode in the first test needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransferTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every activity from open() is kept here so tearDown can pause, stop and destroy it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onEvent(event: EventEntity) {
        // Events are added to the list while holding a lock on it.
        synchronized(events) { events.add(event.code) }
    }

    @Before
    fun setUp() {
        WirelessSendFile.fileInfoMap.clear()
        // The deletes run on a worker thread, and join() waits until both tables are empty before
        // anything is opened.
        thread {
            FileClassRepo.getInstance().deleteAllFile()
            FileClassRepo.getInstance().deleteAllFileReceive()
        }.join()
        // Registered here and unregistered first in tearDown, so this test instance collects
        // events only while it runs.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun <T : android.app.Activity> open(controller: ActivityController<T>): T {
        controllers.add(controller)
        return controller.setup().get()
    }

    private fun openReceiver(): WirelessReceiverQrActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE, "com.android.permission.GET_INSTALLED_APPS")
        // The Wi-Fi address this machine has: the loopback (127.0.0.1, low byte first).
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007f })
        return open(Robolectric.buildActivity(WirelessReceiverQrActivity::class.java))
    }

    /** Opens the sender the way the scanning screens do, through start(); with no JSON, with no extra. */
    private fun openSender(json: String?): WirelessSendProActivity {
        // A plain activity calls start(), and nextStartedActivity returns the intent that start()
        // built, so the sender gets exactly that intent.
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        if (json != null) WirelessSendProActivity.start(from, json)
        return open(Robolectric.buildActivity(WirelessSendProActivity::class.java,
            if (json != null) shadowOf(from).nextStartedActivity else Intent(app, WirelessSendProActivity::class.java)))
    }

    /**
     * Writes the bytes to cacheDir as "out-" plus the name, queues the file under the bare name,
     * and returns the bytes so they can be compared with what arrives.
     */
    private fun queue(name: String, type: Int, bytes: ByteArray): ByteArray {
        val file = File(app.cacheDir, "out-$name").apply { writeBytes(bytes) }
        WirelessSendFile.addFileInfo(FileInfoEntity(name, file.path, type, file.length()))
        return bytes
    }

    @Test
    fun filesSentToTheQrCodesPortArriveWholeAndAreRecorded() {
        // The fake contacts provider records its inserts, which is how the contact import is
        // observed.
        val contacts = Robolectric.setupContentProvider(ContactsProvider::class.java, "com.android.contacts")
        val receiver = openReceiver()
        waitFor("the QR code") { receiver.binding.ivQrCode.drawable != null }
        // The bitmap is copied to ARGB_8888 so getPixels returns packed ARGB ints for
        // RGBLuminanceSource.
        val bitmap = (receiver.binding.ivQrCode.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(
            RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        val shown = GsonUtils.fromJson(text, IpPortEntity::class.java)
        // The code must hold the loopback address set in openReceiver and the port SocketManager
        // listens on.
        assertEquals(IpPortEntity("127.0.0.1", SocketManager.getInstance().sPort), shown)
        // The screen stops (a received file was opened) and comes back before the files arrive.
        controllers[0].pause().stop().restart().resume()

        // Queues a 300,000-byte random photo (type 3), a 5,000-byte random app (type 4) and a
        // contact as JSON (type 1), each keyed by name to the bytes written.
        val sent = mapOf(
            "photo.jpg" to queue("photo.jpg", 3, Random.nextBytes(300_000)),
            "tool.apk" to queue("tool.apk", 4, Random.nextBytes(5_000)),
            "通讯录-9" to queue("通讯录-9", 1, GsonUtils.toJson(ContactsEntity("赵六", "13900000009")).toByteArray())
        )
        val sender = openSender(text)
        // Waits for both event codes and for the contact's number among the inserted rows; the
        // files are compared only after that.
        waitFor("the batch and the contact import") {
            events.contains(1004) && events.contains(2004) &&
                contacts.inserted.any { it.second.get(ContactsContract.CommonDataKinds.Phone.NUMBER) == "13900000009" }
        }
        // Each file must arrive byte for byte under WirelessSendFile.savePath with its sent name.
        for ((name, bytes) in sent) assertArrayEquals(bytes, File(WirelessSendFile.savePath, name).readBytes())
        assertTrue(contacts.inserted.any { it.second.get(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME) == "赵六" })
        // Both sides must list all three files and show full progress, and the sender's queue must
        // be empty after sending.
        assertEquals(3, receiver.binding.rvWireless.adapter!!.itemCount)
        assertEquals(100, receiver.binding.sbProgress.progress)
        assertEquals(3, sender.binding.rvFile.adapter!!.itemCount)
        assertEquals(100, sender.binding.sbProgress.progress)
        assertTrue(WirelessSendFile.fileInfoMap.isEmpty())
        // The sent and received records are written later, so the test waits for three in each
        // table.
        waitFor("both records") {
            runBlocking { FileClassRepo.getInstance().getAllFile().first().size == 3 &&
                FileClassRepo.getInstance().getAllFileReceive().first().size == 3 }
        }

        // Tapping a received file opens it by its MIME type, and the app's intent must also grant
        // read access to its URI.
        receiver.binding.rvWireless.row(0).performClick()
        assertEquals("image/jpeg", shadowOf(receiver).nextStartedActivity.type)
        receiver.binding.rvWireless.row(1).performClick()
        val install = shadowOf(receiver).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun refusedConnectionsAndBrokenTransfersAreReported() {
        // Opening port 0 and closing it at once gives a port that nothing listens on, so the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        queue("a.txt", 7, "hello".toByteArray())
        val sender = openSender(GsonUtils.toJson(IpPortEntity("127.0.0.1", closedPort)))
        // The refused connection must post 1001, and the sender must stay open.
        waitFor("the sender's error") { events.contains(1001) }
        assertTrue(!sender.isFinishing)

        val receiver = openReceiver()
        // Three bytes followed by an immediate close give the receiver an incomplete transfer. It
        // must show a toast starting with 传输失败 and stay open.
        Socket("127.0.0.1", SocketManager.getInstance().sPort).use { it.getOutputStream().write(byteArrayOf(0, 50, 1)) }
        waitFor("the receiver's failure") { ShadowToast.getTextOfLatestToast()?.startsWith("传输失败") == true }
        assertTrue(!receiver.isFinishing)

        // Without a JSON extra, the sender finishes at once.
        assertTrue(openSender(null).isFinishing)
    }
}
