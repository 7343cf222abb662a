/*
 * Reads the game systems an ID account can link to from server JSON, each with an optional season.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * A game system an ID account can be connected to.
 */
data class IdSystem internal constructor(
    val name: String,
    val displayName: String?,
    val code: String?,
    val linkable: Boolean,
    val season: IdSeason?
) {
    companion object {
        /**
         * Non-object entries are skipped; an entry without "name" throws JSONException.
         */
        fun fromJsonArray(data: JSONArray): List<IdSystem> =
            (0 until data.length()).mapNotNull { i -> data.optJSONObject(i)?.let { IdSystem(it) } }
    }

    /**
     * linkable is false when absent. A season object is parsed by IdSeason, so a season without an
     * id throws JSONException.
     */
    constructor(data: JSONObject) : this(
        name = data.getString("name"),
        displayName = data.opt("displayName") as? String,
        code = data.opt("code") as? String,
        linkable = data.optBoolean("linkable", false),
        season = data.optJSONObject("season")?.let { IdSeason(it) }
    )
}
