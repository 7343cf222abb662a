package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdSetProfileResponse
import org.json.JSONObject

/**
 * The pair's first element becomes the IdProfile, and the strings of its list are passed on.
 */
object IdProfileResultFactory : (Pair<JSONObject, List<*>>) -> IdSetProfileResponse {
    override fun invoke(response: Pair<JSONObject, List<*>>): IdSetProfileResponse {
        return IdSetProfileResponse(IdProfile(response.first), response.second.filterIsInstance<String>())
    }
}
