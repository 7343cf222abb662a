/*
 * Exposes ResponseHandler.handleResponseData as a JSONObject function and returns the handler's
 * result unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class TokenResponseDataRef(private val handler: ResponseHandler) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return handler.handleResponseData(data)
    }
}
