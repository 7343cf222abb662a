package com.sellerex.id.api

import com.sellerex.id.model.IdSystemConnection
import org.json.JSONObject

/**
 * Builds SystemConnectionInfo straight from the whole JSON object passed in.
 */
internal object SystemConnectionInfoFactory : (JSONObject) -> IdSystemConnection.SystemConnectionInfo {
    override fun invoke(p1: JSONObject): IdSystemConnection.SystemConnectionInfo {
        return IdSystemConnection.SystemConnectionInfo(p1)
    }
}
