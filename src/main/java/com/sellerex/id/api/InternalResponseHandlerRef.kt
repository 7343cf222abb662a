/*
 * Exposes SocialApi.handleResponse as a JSONObject function and forwards the data to it unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class InternalResponseHandlerRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return api.handleResponse(data)
    }
}
