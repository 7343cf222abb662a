/*
 * Wraps SocialApi.handleResponseData as a function from JSONObject to JSONObject.
 */
package com.sellerex.id.api

import org.json.JSONObject

private class ApiClientResponseRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject) = api.handleResponseData(data)
}
