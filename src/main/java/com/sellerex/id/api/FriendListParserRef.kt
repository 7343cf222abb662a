/*
 * Adapts the IdFppFriend companion's parse into a function from JSONArray to a friend list.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFppFriend
import org.json.JSONArray

class FriendListParserRef(private val parser: IdFppFriend.Companion) : (JSONArray) -> List<IdFppFriend> {
    override fun invoke(arr: JSONArray) = parser.parse(arr)
}
