/*
 * Wraps the friend list that IdFriend.fromJsonArray parses, in array order.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import org.json.JSONArray

data class IdFriends internal constructor(val friends: List<IdFriend>) {
    companion object {
        fun parse(data: JSONArray): IdFriends = IdFriends(IdFriend.fromJsonArray(data))
    }
}
