package com.sellerex.id.api

import org.json.JSONObject

/**
 * Reads the server's response envelope.
 */
interface ResponseHandler {
    /** Returns [json] when it reports success, otherwise throws [ApiError] with its error key. */
    fun handleResponse(json: JSONObject): JSONObject

    /** The "data" object of a successful response. */
    fun handleResponseData(json: JSONObject): JSONObject
}
