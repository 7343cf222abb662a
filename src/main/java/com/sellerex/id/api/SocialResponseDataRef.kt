/*
 * Exposes SocialApi.handleResponseData as a JSONObject function and forwards the data to it
 * unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

class SocialResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return api.handleResponseData(data)
    }
}
