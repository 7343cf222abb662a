package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

/**
 * A reference to the constructor of [IdPublicProfile] with a higher order signature.
 *
 * `(JSONObject) -> IdPublicProfile`
 */
object PublicProfileConstructorRef : (JSONObject) -> IdPublicProfile {
    /**
     * Any exception thrown by the IdPublicProfile constructor reaches the caller unchanged.
     */
    override fun invoke(data: JSONObject) = IdPublicProfile(data)
}
