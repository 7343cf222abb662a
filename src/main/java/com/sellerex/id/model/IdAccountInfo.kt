/*
 * Joins profile JSON from the server with the accounts saved on the device. parse walks the array
 * and finds the saved account with the same scid. It then builds each entry through the JSONObject
 * constructor, which fills in the name, image and connected system.
 */
package com.sellerex.id.model

import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A saved account with its profile's name and image and its system in the current game.
 */
data class IdAccountInfo(
    val account: IdAccount,
    val name: String?,
    val image: IdImage,
    val connectedSystem: IdConnectedSystem?
) {
    companion object {
        /**
         * Pairs each profile entry with the saved account of the same "scid". Entries that are not
         * objects, match no account or throw JSONException are dropped.
         */
        fun parse(accounts: List<IdAccount>, data: JSONArray): List<IdAccountInfo> =
            (0 until data.length()).mapNotNull { i ->
                try {
                    // Example: saved accounts A and B, and entries for B, for C and one plain
                    // string, give only B's info. Output order follows the JSON.
                    data.optJSONObject(i)?.let { entry ->
                        accounts.firstOrNull { it.supercellId == entry.getString("scid") }
                            ?.let { IdAccountInfo(it, entry) }
                    }
                } catch (ex: JSONException) {
                    null
                }
            }
    }

    /**
     * Values of the wrong type, such as a numeric name, become null instead of failing.
     */
    internal constructor(account: IdAccount, data: JSONObject) : this(
        account = account,
        name = data.opt("name") as? String,
        image = IdImage(data.opt("avatarImage") as? String, data.opt("imageURL") as? String),
        connectedSystem = data.optJSONObject("system")?.let { IdConnectedSystem(it) }
    )
}

/**
 * Profile is another name for IdAccountInfo.
 */
typealias Profile = IdAccountInfo
