/*
 * Builds public profile records from JSON. parseList walks an array and passes each object to the
 * JSON constructor. That constructor needs scid and falls back to defaults for every other field
 * when it is missing or has the wrong type.
 */
package com.sellerex.id.model

import java.text.ParseException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdPublicProfilePartial private constructor(
    val scid: String,
    val name: String?,
    val image: IdImage,
    val relationship: IdRelationshipStatus,
    val blockIncomingFriendRequests: Boolean
) {
    companion object {
        fun parseList(data: JSONArray): List<IdPublicProfilePartial> {
            val ret = mutableListOf<IdPublicProfilePartial>()
            (0 until data.length()).forEach {
                // An element is skipped when it lacks scid or its relationship parsing throws
                // JSONException or ParseException, so one bad entry never fails the whole list;
                // optJSONObject also skips non-object elements.
                try {
                    data.optJSONObject(it)
                        ?.let {
                            ret.add(IdPublicProfilePartial(it))
                        }
                } catch (ex: JSONException) {
                } catch (ex: ParseException) {
                }
            }
            return ret
        }
    }

    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = IdImage(
            avatarImage = data.opt("avatarImage") as? String,
            imageURL = data.opt("imageURL") as? String
        ),
        relationship = data.optJSONObject("relationship")?.let {
            IdRelationshipStatus.fromJson(it)
        } ?: IdRelationshipStatus.Strangers,
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )
}
