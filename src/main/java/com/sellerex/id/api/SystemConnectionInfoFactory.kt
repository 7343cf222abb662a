/*
 * Builds an IdSystemConnection.SystemConnectionInfo from a JSON object by passing the object to
 * its constructor, so it can be used as a mapping function.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSystemConnection
import org.json.JSONObject

internal object SystemConnectionInfoFactory : (JSONObject) -> IdSystemConnection.SystemConnectionInfo {
    override fun invoke(data: JSONObject): IdSystemConnection.SystemConnectionInfo {
        return IdSystemConnection.SystemConnectionInfo(data)
    }
}
