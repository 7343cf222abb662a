/*
 * Wraps ResponseHandler.handleResponse as a JSONObject function and returns the handler's result
 * unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class AccountResponseRef(private val responseHandler: ResponseHandler) :
    (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return responseHandler.handleResponse(data)
    }
}
