/*
 * Parses friend entries from a JSON array into immutable records, and skips any element that is
 * not an object, lacks appAccount or fails to parse.
 */
package com.sellerex.id.model

import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdGameFriendInfo private constructor(
    val playerId: String,
    val app: IdApp,
    val username: String?,
    internal val relationship: IdRelationshipStatus
) {
    companion object {
        fun fromJsonArray(data: JSONArray): List<IdGameFriendInfo> {
            return (0 until data.length()).mapNotNull {
                // A JSONException or ParseException drops only that entry, so one bad element
                // doesn't fail the whole list.
                try {
                    data.optJSONObject(it)?.takeIf { it.has("appAccount") }?.let { IdGameFriendInfo(it) }
                } catch (e: JSONException) {
                    null
                } catch (e: ParseException) {
                    null
                }
            }
        }
    }

    constructor(json: JSONObject) : this(
            playerId = json.getString("appAccount"),
            app = json.getString("app").let { app ->
                val id = app.split("-", limit = 2)
                IdApp(id[0], id[1])
            },
            username = json.opt("name") as? String,
            relationship = json.optJSONObject("relationship")?.let {
                IdRelationshipStatus.fromJson(it)
            } ?: IdRelationshipStatus.Strangers
    )
}
