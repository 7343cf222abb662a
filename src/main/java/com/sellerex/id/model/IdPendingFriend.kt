/*
 * Builds immutable pending-friend records from JSON: fromJsonArray runs the JSON constructor on
 * each object element of an array and collects the results in order. Equality, hashing and the
 * string form all use scid, name and image.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

class IdPendingFriend private constructor(val scid: String, val name: String?, val image: IdImage) {
    companion object {
        fun fromJsonArray(data: JSONArray): List<IdPendingFriend> {
            val friends = ArrayList<IdPendingFriend>()
            for (i in 0 until data.length()) {
                // A missing or non-object element is skipped, not an error.
                val friendJson = data.optJSONObject(i) ?: continue
                val friend = IdPendingFriend(friendJson)
                friends.add(friend)
            }
            return friends
        }
    }

    /**
     * getString throws JSONException when scid is absent, and that error aborts the whole
     * fromJsonArray call; name, avatarImage and imageURL become null unless they hold strings.
     */
    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        IdImage(
            data.opt("avatarImage") as? String,
            data.opt("imageURL") as? String
        )
    )

    override fun equals(other: Any?): Boolean {
        return this === other || other is IdPendingFriend &&
                this.scid == other.scid &&
                this.name == other.name &&
                this.image == other.image
    }

    override fun hashCode(): Int {
        var result = scid.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "IdPendingFriend(scid=$scid, name=$name, image=$image)"
    }
}
