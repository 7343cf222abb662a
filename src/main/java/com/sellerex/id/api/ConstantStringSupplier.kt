/*
 * Ignores its JSON input and returns the string it was constructed with.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ConstantStringSupplier(private val value: String) : (JSONObject) -> String {
    override fun invoke(data: JSONObject): String {
        return value
    }
}
