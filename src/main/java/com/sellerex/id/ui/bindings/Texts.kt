/*
 * Loads texts.json once, on first use, and answers lookups with placeholder substitution.
 */
package com.sellerex.id.ui.bindings

import com.sellerex.id.SupercellId
import org.json.JSONObject

/** The texts table (assets/texts.json: key -> English text). */
object Texts {
    private val table: JSONObject by lazy {
        JSONObject(SupercellId.context.assets.open("texts.json").bufferedReader().use { it.readText() })
    }

    /** True when the table holds [key]. */
    fun has(key: String): Boolean = table.has(key)

    /** The text of [key] with each {name} replaced by params[name]; the key itself when missing. */
    fun get(key: String, params: Map<String, Any?> = emptyMap()): String =
        params.entries.fold(table.optString(key, key)) { text, (name, value) -> text.replace("{$name}", value.toString()) }
}
