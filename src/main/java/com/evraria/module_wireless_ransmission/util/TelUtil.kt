/*
 * Adds one contact to the device's contacts provider with three inserts: an empty raw contact,
 * then a name row and a mobile number row that both carry the raw contact's id. If the raw contact
 * insert returns null, the method returns and neither data row is written.
 */
package com.evraria.module_wireless_ransmission.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.ContactsContract

object TelUtil {

    /** Inserts one phone contact with this name and number. */
    fun insertContact(context: Context, name: String, number: String) {
        val resolver = context.contentResolver
        val rawContact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues()) ?: return
        // The returned Uri ends in the new raw contact's id; both data rows store it in
        // RAW_CONTACT_ID, which is what attaches the name and the number to this contact.
        val rawContactId = ContentUris.parseId(rawContact)
        resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
        })
        resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
            // TYPE_MOBILE files the number as a mobile phone.
            put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
        })
    }
}
