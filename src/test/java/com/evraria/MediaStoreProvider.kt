/*
 * Keeps MediaStore's files table in an in-memory SQLite database made in onCreate and answers
 * queries on the media authority straight from it. Tests call add to write a real file on external
 * storage together with its row. Query records whether it ran on the main looper, so a test can
 * check loading happens elsewhere. Inserts, deletes and updates change nothing.
 */
package com.evraria

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import java.io.File

/** The media authority as a test gives it: MediaStore's files table, in an in-memory database. */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, " +
            "date_modified INTEGER, date_added INTEGER, datetaken INTEGER, mime_type TEXT, width INTEGER, " +
            "height INTEGER, _size INTEGER, media_type INTEGER, duration INTEGER, bucket_id INTEGER, " +
            "bucket_display_name TEXT, orientation INTEGER, relative_path TEXT)")
        // add is static and reaches db through instance, so it works only after this provider has
        // been set up; before that the lateinit instance throws.
        instance = this
        // Each new provider starts with the flag cleared, so one test's main-thread query does not
        // carry into the next.
        queriedOnMainThread = false
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        if (Looper.myLooper() == Looper.getMainLooper()) queriedOnMainThread = true
        val id = uri.lastPathSegment?.toLongOrNull()
        // An item Uri narrows the caller's selection: selection "media_type = ?" with a Uri ending
        // in 5 becomes "(media_type = ?) AND _id = 5"; with no selection it is just "_id = 5".
        val where = if (id == null) selection else listOfNotNull(selection?.let { "($it)" }, "_id = $id").joinToString(" AND ")
        return db.query("files", projection, where, args, null, null, sortOrder)
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private lateinit var instance: MediaStoreProvider

        /** Whether a query ran on the main thread, where a large library would freeze the screen. */
        @Volatile var queriedOnMainThread = false

        /** Writes a file of size bytes on external storage and lists it as media of mediaType. */
        fun add(mediaType: Int, name: String, mimeType: String, size: Int, modified: Long, duration: Long = 0): File {
            val file = File(Environment.getExternalStorageDirectory(), "DCIM/$name")
            file.parentFile!!.mkdirs()
            // The file holds exactly size bytes, so its length on disk matches the _size column.
            file.writeBytes(ByteArray(size) { it.toByte() })
            instance.db.insert("files", null, ContentValues().apply {
                put("_data", file.path); put("_display_name", name); put("title", name)
                // The date columns take modified as seconds while datetaken takes milliseconds:
                // modified 300 gives datetaken 300000.
                put("date_modified", modified); put("date_added", modified); put("datetaken", modified * 1000)
                put("mime_type", mimeType); put("width", 100); put("height", 100); put("_size", size)
                put("media_type", mediaType); put("duration", duration); put("bucket_id", 1)
                put("bucket_display_name", "DCIM"); put("orientation", 0); put("relative_path", "DCIM/")
            })
            return file
        }
    }
}
