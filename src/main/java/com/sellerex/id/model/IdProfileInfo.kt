/*
 * Parses a profile JSON object into an immutable snapshot compared by value. The JSON constructor
 * reads required keys with throwing getters and optional keys with opt, safe casts and defaults.
 * Nested lists go to IdFriend.fromJsonArray and IdShopItem.parseList. Name, avatar image and image
 * URL each come from a nested object whose change-allowed timestamp is turned into a Date by the
 * private changeAllowedDate extension at the end of the file.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import org.json.JSONObject
import java.util.Date

class IdProfileInfo private constructor(
        val scid: String,
        val name: String?,
        val nameChangeAllowed: Date,
        val avatarImage: String?,
        val avatarChangeAllowed: Date,
        val imageURL: String?,
        val imageChangeAllowed: Date,
        val qrCodeURL: String?,
        val universalLink: String,
        val forcedOfflineStatus: Boolean,
        val blockIncomingFriendRequests: Boolean,
        val friends: List<IdFriend>,
        val receivedInvitesCount: Int,
        val shopItems: List<IdShopItem>?,
        val supportTier: Int
) {

    /**
     * scid, universalLink and forcedOfflineStatus are required, so a missing value makes the
     * getters throw JSONException. receivedInvitesCount is read from the key
     * incomingFriendRequestsCount. Because of the as? Int casts, a count or tier that arrives as a
     * Long or Double falls back to its default (0 invites, tier 1). A missing friends array gives
     * an empty list, but a missing items array leaves shopItems null.
     */
    constructor(data: JSONObject) : this(
            scid = data.getString("scid"),
            name = data.optJSONObject("name")?.opt("name") as? String,
            nameChangeAllowed = data.optJSONObject("name").changeAllowedDate(),
            avatarImage = data.optJSONObject("avatarImage")?.opt("image") as? String,
            avatarChangeAllowed = data.optJSONObject("avatarImage").changeAllowedDate(),
            imageURL = data.optJSONObject("imageURL")?.opt("URL") as? String,
            imageChangeAllowed = data.optJSONObject("imageURL").changeAllowedDate(),

            qrCodeURL = data.opt("qrCodeURL") as? String,
            universalLink = data.getString("universalLink"),

            forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
            blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
            friends = data.optJSONArray("friends")?.let { IdFriend.fromJsonArray(it) } ?: listOf(),
            receivedInvitesCount = data.opt("incomingFriendRequestsCount") as? Int ?: 0,
            shopItems = data.optJSONArray("items")?.let { IdShopItem.parseList(it) },
            supportTier = data.opt("supportTier") as? Int ?: 1
    )

    /**
     * Compares every property, including the Date values and both lists. Two instances parsed at
     * different moments from JSON without changeAllowed timestamps are therefore unequal, because
     * their fallback dates differ.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is IdProfileInfo &&
                scid == other.scid &&
                name == other.name &&
                nameChangeAllowed == other.nameChangeAllowed &&
                avatarImage == other.avatarImage &&
                avatarChangeAllowed == other.avatarChangeAllowed &&
                imageURL == other.imageURL &&
                imageChangeAllowed == other.imageChangeAllowed &&
                qrCodeURL == other.qrCodeURL &&
                universalLink == other.universalLink &&
                forcedOfflineStatus == other.forcedOfflineStatus &&
                blockIncomingFriendRequests == other.blockIncomingFriendRequests &&
                friends == other.friends &&
                receivedInvitesCount == other.receivedInvitesCount &&
                shopItems == other.shopItems &&
                supportTier == other.supportTier
    }

    /**
     * Folds the properties in the same order as equals with multiplier 31, using 0 for null
     * strings and a null shopItems list, and 1 or 0 for booleans.
     */
    override fun hashCode(): Int {
        var result = scid.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + nameChangeAllowed.hashCode()
        result = 31 * result + (avatarImage?.hashCode() ?: 0)
        result = 31 * result + avatarChangeAllowed.hashCode()
        result = 31 * result + (imageURL?.hashCode() ?: 0)
        result = 31 * result + imageChangeAllowed.hashCode()
        result = 31 * result + (qrCodeURL?.hashCode() ?: 0)
        result = 31 * result + universalLink.hashCode()
        result = 31 * result + (if (forcedOfflineStatus) 1 else 0)
        result = 31 * result + (if (blockIncomingFriendRequests) 1 else 0)
        result = 31 * result + friends.hashCode()
        result = 31 * result + receivedInvitesCount
        result = 31 * result + (shopItems?.hashCode() ?: 0)
        result = 31 * result + supportTier
        return result
    }

    override fun toString(): String {
        return "IdProfileInfo(scid=$scid, name=$name, nameChangeAllowed=$nameChangeAllowed, avatarImage=$avatarImage, avatarChangeAllowed=$avatarChangeAllowed, imageURL=$imageURL, imageChangeAllowed=$imageChangeAllowed, qrCodeURL=$qrCodeURL, universalLink=$universalLink, forcedOfflineStatus=$forcedOfflineStatus, blockIncomingFriendRequests=$blockIncomingFriendRequests, friends=$friends, receivedInvitesCount=$receivedInvitesCount, shopItems=$shopItems, supportTier=$supportTier)"
    }
}

// Reads the "changeAllowed" timestamp in millis, falling back to the current time.
private fun JSONObject?.changeAllowedDate(): Date {
    if (this != null) {
        // Only Int or Long values count; a Double, a string or JSON null gives null millis and so
        // the fallback. Example: {"changeAllowed": 1000} gives Date(1000).
        val millis = this.opt("changeAllowed")?.let {
            when (it) {
                is Int -> it.toLong()
                is Long -> it
                else -> null
            }
        }
        if (millis != null) {
            return Date(millis)
        }
    }
    // Reached when the nested object is missing or has no integer timestamp; the date is then the
    // moment of parsing.
    return Date()
}
