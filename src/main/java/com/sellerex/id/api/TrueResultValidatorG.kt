/*
 * A validator that returns true for any input object and never rejects one.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object TrueResultValidatorG : (JSONObject) -> Boolean {

    override fun invoke(data: JSONObject): Boolean {
        return true
    }
}
