package com.evraria.module_wireless_ransmission.entity

/** A contact as it is sent: the JSON of a 通讯录-<id> file. */
data class ContactsEntity(val name: String, val number: String)
