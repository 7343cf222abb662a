/*
 * Parses a JSON object into an IdSystemConnection through the parse method of the companion that
 * is passed in.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdSystemConnection
import org.json.JSONObject

class SystemConnectionParseRef(private val parser: IdSystemConnection.Companion) :
    (JSONObject) -> IdSystemConnection {

    override fun invoke(data: JSONObject): IdSystemConnection {
        return parser.parse(data)
    }
}
