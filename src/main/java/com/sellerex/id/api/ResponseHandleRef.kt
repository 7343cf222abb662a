/*
 * Wraps ResponseHandler.handleResponse as a function from JSONObject to JSONObject.
 */
package com.sellerex.id.api

import org.json.JSONObject

private class ResponseHandleRef(private val handler: ResponseHandler) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject) = handler.handleResponse(data)
}
