/*
 * Tests fill contacts with (id, name, number) triples; query turns them into a cursor with the
 * requested columns, and insert keeps a copy of every row written so a test can read it back.
 * Delete and update change nothing and report zero rows.
 */
package com.evraria

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract

/**
 * The contacts authority as a test gives it: contacts with their numbers to read, and the rows
 * the app inserts.
 */
class ContactsProvider : ContentProvider() {
    val contacts = mutableListOf<Triple<Long, String, String?>>()
    val inserted = mutableListOf<Pair<Uri, ContentValues>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // On the phone numbers Uri, contacts whose number is null are left out; any other Uri
        // lists every contact.
        val phones = uri == ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        for ((id, name, number) in contacts) {
            if (phones && number == null) continue
            cursor.addRow(projection!!.map {
                when (it) {
                    // Columns are filled by name: both id columns get the id, the number column
                    // gets the number, and every other column gets the name.
                    ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID -> id
                    ContactsContract.CommonDataKinds.Phone.NUMBER -> number
                    else -> name
                }
            })
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserted.add(uri to ContentValues(values))
        // The returned id is the count of rows inserted so far: the first insert gives 1, the
        // second 2.
        return ContentUris.withAppendedId(uri, inserted.size.toLong())
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
