/*
 * Wraps SocialApi.handleResponseData as a public function from JSONObject to JSONObject.
 */
package com.sellerex.id.api

import org.json.JSONObject

class ApiClientResponseRefE(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject) = api.handleResponseData(data)
}
