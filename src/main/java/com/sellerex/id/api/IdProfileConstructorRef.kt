package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

/**
 * A reference to the constructor of [IdProfile] with a higher order signature.
 *
 * `(JSONObject) -> IdProfile`
 */
private object IdProfileConstructorRef : (JSONObject) -> IdProfile {
    /**
     * Any exception thrown by the IdProfile constructor reaches the caller unchanged.
     */
    override fun invoke(data: JSONObject) = IdProfile(data)
}
