/*
 * Parses a login validation reply: a missing isBound throws JSONException, while a missing system
 * object leaves system null.
 */
package com.sellerex.id.model

import org.json.JSONObject

internal data class IdLoginValidateResponse private constructor(
    val isBound: Boolean,
    val system: IdConnectedSystem?
) {
    constructor(json: JSONObject) : this(
        isBound = json.getBoolean("isBound"),
        system = json.optJSONObject("system")?.let { IdConnectedSystem(it) },
    )
}
