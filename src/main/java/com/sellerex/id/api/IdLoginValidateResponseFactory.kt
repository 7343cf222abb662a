/*
 * Exposes the IdLoginValidateResponse constructor as a function object, so it can be passed
 * wherever a JSONObject-to-response mapper is expected.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdLoginValidateResponse
import org.json.JSONObject

/**
 * Builds IdLoginValidateResponse straight from the whole JSON object passed in.
 */
internal object IdLoginValidateResponseFactory : (JSONObject) -> IdLoginValidateResponse {
    override fun invoke(data: JSONObject): IdLoginValidateResponse {
        return IdLoginValidateResponse(data)
    }
}
