package com.evraria.module_wireless_ransmission.util

import com.evraria.module_wireless_ransmission.entity.ContactsInfo
import com.evraria.module_wireless_ransmission.entity.PinYinContactsInfoEntity
import net.sourceforge.pinyin4j.PinyinHelper

object PinyinUtils {

    /**
     * Files each contact under the first letter of its name's pinyin ("#" when that is no letter),
     * sorted A to Z then "#", with a "head" row before each letter's contacts.
     */
    fun HanToPin(list: List<ContactsInfo>): List<PinYinContactsInfoEntity> {
        val sorted = list.map { pinyin(it.displayName) to it }
            .sortedWith(compareBy({ letter(it.first) == "#" }, { letter(it.first) }, { it.first.lowercase() }))
        val rows = ArrayList<PinYinContactsInfoEntity>()
        for ((spelling, contact) in sorted) {
            val letter = letter(spelling)
            if (rows.lastOrNull()?.itemName != letter) rows.add(PinYinContactsInfoEntity(contact, "head", letter))
            rows.add(PinYinContactsInfoEntity(contact, "item", letter))
        }
        return rows
    }

    private fun letter(spelling: String): String {
        val first = spelling.firstOrNull()?.uppercaseChar() ?: return "#"
        return if (first in 'A'..'Z') first.toString() else "#"
    }

    private fun pinyin(name: String?): String = (name ?: "").map { c ->
        PinyinHelper.toHanyuPinyinStringArray(c)?.firstOrNull()?.filter { it.isLetter() } ?: c.toString()
    }.joinToString("")
}
