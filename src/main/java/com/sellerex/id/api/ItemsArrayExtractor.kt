/*
 * Returns the "items" array of an object; getJSONArray throws JSONException when that key is
 * missing or is not an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

object ItemsArrayExtractor : (JSONObject) -> JSONArray {

    override fun invoke(data: JSONObject): JSONArray {
        return data.getJSONArray("items")
    }
}
