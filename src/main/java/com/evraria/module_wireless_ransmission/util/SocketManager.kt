package com.evraria.module_wireless_ransmission.util

import com.blankj.utilcode.util.GsonUtils
import com.evraria.lib_base.entity.EventEntity
import com.evraria.module_wireless_ransmission.entity.FileInfoEntity
import com.evraria.module_wireless_ransmission.entity.WirelessTitleEntity
import org.greenrobot.eventbus.EventBus
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Sends and receives files over a socket. Per file the sender writes a header, the
 * WirelessTitleEntity JSON, then the file's bytes; one connection carries the whole batch.
 * Progress goes out as EventEntity events: 1000 to 1004 on the sender, 2000 to 2004 on the receiver.
 */
class SocketManager {
    /** The port the receiver's server listens on. */
    var sPort = 0
        private set

    /** Starts the receiver's server: it listens from now on and saves each file under savePath. */
    private fun startServer() {
        val server = ServerSocket(0)
        sPort = server.localPort
        thread(isDaemon = true, name = "SocketManager") {
            while (true) {
                try {
                    server.accept().use { receive(it) }
                } catch (e: IOException) {
                    post(2001, e.message)
                }
            }
        }
    }

    private fun receive(socket: Socket) {
        val input = DataInputStream(socket.getInputStream().buffered())
        val base = WirelessSendFile.savePath.apply { mkdirs() }.canonicalFile
        var received = 0
        do {
            val header = input.readUTF()
            val title = GsonUtils.fromJson(header, WirelessTitleEntity::class.java)
            post(2000, title.name, header)
            val file = File(base, title.name).canonicalFile
            if (file.parentFile != base) throw IOException("bad file name: " + title.name)
            FileOutputStream(file).use { copy(input, it, title.size, 2002) }
            post(2003, file.path)
            received++
        } while (received < title.number)
        post(2004)
    }

    /** Sends every file of map to ip:port, in its order, on the caller's thread. */
    fun sendFile(map: Map<String, FileInfoEntity>, ip: String, port: Int) {
        val files = map.values.toList()
        try {
            Socket(ip, port).use { socket ->
                val output = DataOutputStream(socket.getOutputStream().buffered())
                for (info in files) {
                    val file = File(info.path)
                    post(1000, info.name)
                    output.writeUTF(GsonUtils.toJson(WirelessTitleEntity(info.fileType, info.name, file.length(), files.size)))
                    FileInputStream(file).use { copy(it, output, file.length(), 1002) }
                    output.flush()
                    post(1003, info.name)
                }
            }
            post(1004)
        } catch (e: IOException) {
            post(1001, e.message)
        }
    }

    /** Copies size bytes, posting the percent done each time it grows. */
    private fun copy(input: InputStream, output: OutputStream, size: Long, progressCode: Int) {
        val buffer = ByteArray(8192)
        var done = 0L
        var percent = -1
        while (done < size) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), size - done).toInt())
            if (read < 0) throw IOException("connection closed")
            output.write(buffer, 0, read)
            done += read
            val now = (done * 100 / size).toInt()
            if (now != percent) {
                percent = now
                post(progressCode, now.toString())
            }
        }
    }

    private fun post(code: Int, data: Any? = null, tag: Any? = null) {
        EventBus.getDefault().post(EventEntity(code, data, tag))
    }

    companion object {
        @Volatile
        private var instance: SocketManager? = null

        /** The receiver: created with its server listening. */
        @JvmStatic
        fun getInstance(): SocketManager =
            instance ?: synchronized(this) {
                instance ?: SocketManager().also { it.startServer(); instance = it }
            }
    }
}
