/*
 * Wraps a friend's ID account id, read from server JSON one object at a time or from a whole
 * array.
 */
package com.sellerex.id

import org.json.JSONArray
import org.json.JSONObject

data class IdFriend internal constructor(val scid: String) {
    companion object {
        /**
         * Non-object entries are skipped; an entry without "scid" throws JSONException.
         */
        fun fromJsonArray(data: JSONArray): List<IdFriend> =
            (0 until data.length()).mapNotNull { i -> data.optJSONObject(i)?.let { IdFriend(it) } }
    }

    /**
     * getString throws JSONException when scid is absent, so one bad entry fails the whole
     * fromJsonArray call.
     */
    constructor(data: JSONObject) : this(data.getString("scid"))
}
