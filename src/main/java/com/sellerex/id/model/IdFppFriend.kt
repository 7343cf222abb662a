/*
 * Reads platform friends who have an ID account from server JSON into scid, name and image.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * A friend from the first-party platform who has an ID account.
 */
data class IdFppFriend internal constructor(
    val scid: String,
    val name: String?,
    val image: IdImage
) {
    companion object {
        /**
         * Non-object entries are skipped; an entry without "scid" throws JSONException.
         */
        fun parse(data: JSONArray): List<IdFppFriend> =
            (0 until data.length()).mapNotNull { i -> data.optJSONObject(i)?.let { IdFppFriend(it) } }
    }

    /**
     * name, avatarImage and imageURL become null when absent or not strings; IdImage always gets
     * both image values, either of which may be null.
     */
    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = IdImage(data.opt("avatarImage") as? String, data.opt("imageURL") as? String)
    )
}
