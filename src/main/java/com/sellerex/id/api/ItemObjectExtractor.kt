/*
 * Returns the "item" object of a response; getJSONObject throws JSONException if it is absent.
 */
package com.sellerex.id.api

import org.json.JSONObject

private object ItemObjectExtractor : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject) = data.getJSONObject("item")
}
