/*
 * Reads a connected game account from server JSON, either one object or a whole array. Optional
 * strings and the level are taken only when they have the expected type. level accepts any JSON
 * number and truncates it, so 12.7 becomes 12. Elements of levels are read with getInt, which
 * throws when an element is neither a number nor a numeric string.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * A game account connected to an ID account: its game, the player's name, tags and level, and the
 * values the level text shows.
 */
data class IdConnectedSystem internal constructor(
    val name: String?,
    val tags: List<String>,
    val level: Int?,
    val flag: String?,
    val game: String,
    val nickname: String?,
    val levelInfo: List<String>?,
    val levels: List<Int>?
) {
    /**
     * The list keeps array order. Because one entry without game throws, the caller gets no
     * partial list.
     */
    companion object {
        /**
         * Non-object entries are skipped; an entry without "game" throws JSONException.
         */
        fun fromJsonArray(data: JSONArray): List<IdConnectedSystem> =
            (0 until data.length()).mapNotNull { i -> data.optJSONObject(i)?.let { IdConnectedSystem(it) } }

    }

    /**
     * Only "game" is required; a missing list of tags is empty, other missing values are null.
     */
    constructor(data: JSONObject) : this(
        name = data.opt("name") as? String,
        tags = data.optJSONArray("tags")?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList(),
        level = (data.opt("level") as? Number)?.toInt(),
        flag = data.opt("flag") as? String,
        game = data.getString("game"),
        nickname = data.opt("nickname") as? String,
        levelInfo = data.optJSONArray("levelInfo")?.let { a -> (0 until a.length()).map { a.getString(it) } },
        levels = data.optJSONArray("levels")?.let { a -> (0 until a.length()).map { a.getInt(it) } }
    )
}
