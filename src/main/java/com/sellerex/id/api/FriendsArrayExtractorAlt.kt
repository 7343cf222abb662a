/*
 * Pulls the "friends" array from a response, throwing JSONException if it is absent.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

object FriendsArrayExtractorAlt : (JSONObject) -> JSONArray {
    override fun invoke(data: JSONObject) = data.getJSONArray("friends")
}
