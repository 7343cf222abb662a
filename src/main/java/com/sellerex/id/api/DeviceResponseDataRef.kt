/*
 * Exposes ResponseHandler.handleResponseData as a JSONObject-to-JSONObject function by passing the
 * data straight to it.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class DeviceResponseDataRef(private val responseHandler: ResponseHandler) :
    (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return responseHandler.handleResponseData(data)
    }
}
