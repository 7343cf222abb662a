/*
 * Joins the given in-game friends with public profiles parsed from several JSON arrays and indexed
 * by scid. The result has one IdIngameFriendInfo per friend, in the friends' original order.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import org.json.JSONArray

internal class IngameFriendMapper(private val ingameFriends: List<IdIngameFriend>) : (List<JSONArray>) -> List<IdIngameFriendInfo> {
    override fun invoke(data: List<JSONArray>) = data.flatMap {
        IdPublicProfilePartial.parseList(it)
    }.associateBy {
        it.scid
    }.let { profiles ->
        ingameFriends.map { friend ->
            val supercellId = friend.supercellId
            // A friend with a null supercellId, or with no matching profile, gets a null profile.
            IdIngameFriendInfo(
                friend.playerId,
                friend.username,
                friend.realname,
                friend.imageUrl,
                friend.isFacebookFriend,
                if (supercellId != null) profiles[supercellId] else null
            )
        }
    }
}
