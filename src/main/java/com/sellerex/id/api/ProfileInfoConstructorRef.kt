package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo
import org.json.JSONObject

/**
 * A reference to the constructor of [IdProfileInfo] with a higher order  signature.
 *
 * `(JSONObject) -> IdProfileInfo`
 */
object ProfileInfoConstructorRef : (JSONObject) -> IdProfileInfo {
    /**
     * Any exception thrown by the IdProfileInfo constructor reaches the caller unchanged.
     */
    override fun invoke(data: JSONObject) = IdProfileInfo(data)
}
