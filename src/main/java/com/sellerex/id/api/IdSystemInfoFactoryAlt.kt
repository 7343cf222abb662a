package com.sellerex.id.api

import com.sellerex.id.model.IdLoginValidateResponse
import org.json.JSONObject

/**
 * Builds IdLoginValidateResponse straight from the whole JSON object passed in.
 */
internal object IdSystemInfoFactoryAlt : (JSONObject) -> IdLoginValidateResponse {
    override fun invoke(p1: JSONObject): IdLoginValidateResponse {
        return IdLoginValidateResponse(p1)
    }
}
