package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

/**
 * A reference to the constructor of [IdPublicProfile] with an higher order
 * signature.
 *
 * `(JSONObject) -> IdPublicProfile`
 */
object PublicProfileConstructorRefAlt : (JSONObject) -> IdPublicProfile {
    /**
     * This builds a new IdPublicProfile on every call, and constructor exceptions reach the
     * caller.
     */
    override fun invoke(data: JSONObject) = IdPublicProfile(data)
}
