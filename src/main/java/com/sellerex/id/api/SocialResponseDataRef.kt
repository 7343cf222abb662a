package com.sellerex.id.api

import org.json.JSONObject

/**
 * Unwraps social response data through the given api's handleResponseData.
 */
class SocialResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(p1: JSONObject): JSONObject {
        return api.handleResponseData(p1)
    }
}
