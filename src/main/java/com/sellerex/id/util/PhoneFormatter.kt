/*
 * Reformats a phone number for display.
 */
package com.sellerex.id.util

internal object PhoneFormatter {
    /** Digits in groups of three after any leading "+", e.g. "+358401234567" -> "+358 401 234 567". */
    fun format(phone: String): String {
        // Everything but digits is dropped first, so "+1 (555)" gives "+155 5".
        val digits = phone.filter { it.isDigit() }.chunked(3).joinToString(" ")
        return if (phone.trimStart().startsWith("+")) "+$digits" else digits
    }
}
