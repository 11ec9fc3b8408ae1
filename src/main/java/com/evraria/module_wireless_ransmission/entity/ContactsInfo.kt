package com.evraria.module_wireless_ransmission.entity

/** A phone contact with its numbers. */
data class ContactsInfo(val contactId: Long, val displayName: String?, val contactsNumbers: List<ContactsNumber>) {
    data class ContactsNumber(val number: String)
}
