/*
 * Forwards data to SocialApi.handleResponseDataWithWarnings, which yields the object-and-list pair
 * that IdProfileResultFactory accepts.
 */
package com.sellerex.id.api

import org.json.JSONObject

class ResponseDataWithWarningsRef(private val api: SocialApi) :
    (JSONObject) -> Pair<JSONObject, List<*>> {
    override fun invoke(data: JSONObject): Pair<JSONObject, List<*>> {
        return api.handleResponseDataWithWarnings(data)
    }
}
