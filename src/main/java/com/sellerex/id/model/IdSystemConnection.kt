/*
 * Models the server's replies about linking a game account. parse reads a finished link, and
 * SystemConnectionInfo reads a pending one together with the ID account that already holds it, if
 * any.
 */
package com.sellerex.id.model

import org.json.JSONObject

/**
 * The game account a connect call linked to the ID account.
 */
data class IdSystemConnection internal constructor(val system: IdConnectedSystem) {
    companion object {
        /**
         * Reads {"system": {...}}; a missing "system" throws JSONException.
         */
        fun parse(data: JSONObject): IdSystemConnection =
            IdSystemConnection(IdConnectedSystem(data.getJSONObject("system")))
    }

    /**
     * A game account about to be connected, and the ID account it is already connected to, if any.
     */
    data class SystemConnectionInfo internal constructor(
        val system: IdConnectedSystem,
        val connectedScid: String?
    ) {
        /**
         * opt with a safe cast makes connectedScid null when the key is missing or is not a
         * string, while a missing system object throws.
         */
        constructor(data: JSONObject) : this(
            system = IdConnectedSystem(data.getJSONObject("system")),
            connectedScid = data.opt("connectedScid") as? String
        )
    }
}
