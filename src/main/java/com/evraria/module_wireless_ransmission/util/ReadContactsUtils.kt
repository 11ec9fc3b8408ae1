/*
 * Builds the contact list from two ContactsContract queries: phone rows grouped by contact id,
 * then contact rows joined with those groups.
 */
package com.evraria.module_wireless_ransmission.util

import android.content.Context
import android.provider.ContactsContract
import com.evraria.module_wireless_ransmission.entity.ContactsInfo

object ReadContactsUtils {

    /** The phone's contacts, each with its numbers. */
    fun loadContacts(context: Context): List<ContactsInfo> {
        val numbers = HashMap<Long, MutableList<ContactsInfo.ContactsNumber>>()
        // Column indices 0 and 1 below follow this projection's order. A null cursor skips the
        // block, and use closes the cursor.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )?.use {
            while (it.moveToNext()) {
                // Rows with a null number are skipped.
                val number = it.getString(1) ?: continue
                numbers.getOrPut(it.getLong(0)) { mutableListOf() }.add(ContactsInfo.ContactsNumber(number))
            }
        }
        val contacts = ArrayList<ContactsInfo>()
        context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
            null, null, null
        )?.use {
            while (it.moveToNext()) {
                val id = it.getLong(0)
                // A contact with no phone rows gets an empty list rather than being dropped.
                contacts.add(ContactsInfo(id, it.getString(1), numbers[id] ?: emptyList()))
            }
        }
        return contacts
    }
}
