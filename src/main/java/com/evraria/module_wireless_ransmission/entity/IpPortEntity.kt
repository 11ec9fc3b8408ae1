package com.evraria.module_wireless_ransmission.entity

/** Where a receiver listens: the QR code's content, as JSON. */
data class IpPortEntity(val ipText: String, val port: Int)
