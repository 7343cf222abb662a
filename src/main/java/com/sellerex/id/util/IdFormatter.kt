/*
 * Upper-cases and groups an id, and a short last group stays short: "abcd" becomes "ABC D".
 */
package com.sellerex.id.util

internal object IdFormatter {
    /** An account id in groups of three, upper case, e.g. "abc123def" -> "ABC 123 DEF". */
    fun format(id: String): String = id.uppercase().chunked(3).joinToString(" ")
}
