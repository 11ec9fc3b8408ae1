package com.evraria.module_wireless_ransmission.entity

/**
 * A row of the contacts list: itemType "head" is the letter itemName's header (carrying that
 * letter's first contact), any other itemType a contact filed under itemName.
 */
data class PinYinContactsInfoEntity(val contactsInfo: ContactsInfo, val itemType: String, val itemName: String)
