/*
 * Adapts the IdFriends companion's parse into a function from JSONArray to IdFriends.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriends
import org.json.JSONArray

class FriendsParserRef(private val parser: IdFriends.Companion) : (JSONArray) -> IdFriends {
    override fun invoke(arr: JSONArray) = parser.parse(arr)
}
