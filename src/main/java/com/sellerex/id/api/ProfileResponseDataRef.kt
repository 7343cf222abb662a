/*
 * Forwards data to SocialApi.handleResponseData; ProfilesListRequest applies it before
 * ProfilesArrayExtractor.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ProfileResponseDataRef(private val api: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return api.handleResponseData(data)
    }
}
