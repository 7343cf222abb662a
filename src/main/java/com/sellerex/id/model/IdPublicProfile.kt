/*
 * Turns public-profile JSON into immutable value objects. The JSON constructor treats scid and the
 * two system arrays as required and all other keys as optional with null or default fallbacks.
 * Nested parsing goes to IdImage, IdRelationshipStatus, IdSystem, IdConnectedSystem and
 * IdPresenceStatus. fromJsonArray applies that constructor to each array element and drops
 * elements that fail to parse.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

class IdPublicProfile private constructor(
    val scid: String,
    val name: String?,
    val image: IdImage,
    val qrCodeUrl: String?,
    val universalLink: String?,
    val relationship: IdRelationshipStatus,
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<IdConnectedSystem>,
    val presence: IdPresenceStatus?,
    val blockIncomingFriendRequests: Boolean,
) {
    /**
     * Computed once from presence; it is left out of equals, hashCode and toString.
     */
    private val hasPresence: Boolean = presence != null

    companion object {
        fun fromJsonArray(data: JSONArray): List<IdPublicProfile> {
            val list = ArrayList<IdPublicProfile>()
            for (i in 0 until data.length()) {
                // JSONException and ParseException are swallowed per element, so a bad profile
                // (for example one missing scid or a system array) removes only that entry. Other
                // exception types still propagate out of fromJsonArray.
                try {
                    // A null or non-object element is skipped without raising an exception.
                    val profileJson = data.optJSONObject(i) ?: continue
                    list.add(IdPublicProfile(profileJson))
                } catch (e: JSONException) {
                } catch (e: ParseException) {
                }
            }
            return list
        }
    }

    /**
     * With no relationship object the profile defaults to IdRelationshipStatus.Strangers.
     * blockIncomingFriendRequests is false unless the key holds a JSON boolean.
     */
    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = IdImage(
            data.opt("avatarImage") as? String,
            data.opt("imageURL") as? String
        ),
        qrCodeUrl = data.opt("qrCodeURL") as? String,
        universalLink = data.opt("universalLink") as? String,
        relationship = data.optJSONObject("relationship")?.let {
            IdRelationshipStatus.fromJson(it)
        } ?: IdRelationshipStatus.Strangers,
        availableSystems = IdSystem.fromJsonArray(data.getJSONArray("availableSystems")),
        connectedSystems = IdConnectedSystem.fromJsonArray(data.getJSONArray("connectedSystems")),
        presence = data.optJSONObject("presence")?.let { IdPresenceStatus(it) },
        blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )

    /**
     * Compares all ten constructor properties, relying on the equals of the nested types and
     * lists.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is IdPublicProfile &&
                this.scid == other.scid &&
                this.name == other.name &&
                this.image == other.image &&
                this.qrCodeUrl == other.qrCodeUrl &&
                this.universalLink == other.universalLink &&
                this.relationship == other.relationship &&
                this.availableSystems == other.availableSystems &&
                this.connectedSystems == other.connectedSystems &&
                this.presence == other.presence &&
                this.blockIncomingFriendRequests == other.blockIncomingFriendRequests
    }

    /**
     * Uses 0 for a null name, qrCodeUrl, universalLink or presence, which keeps hashes consistent
     * with equals.
     */
    override fun hashCode(): Int {
        var result = scid.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + image.hashCode()
        result = 31 * result + (qrCodeUrl?.hashCode() ?: 0)
        result = 31 * result + (universalLink?.hashCode() ?: 0)
        result = 31 * result + relationship.hashCode()
        result = 31 * result + availableSystems.hashCode()
        result = 31 * result + connectedSystems.hashCode()
        result = 31 * result + (presence?.hashCode() ?: 0)
        result = 31 * result + (if (blockIncomingFriendRequests) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "IdPublicProfile(scid=$scid, name=$name, image=$image, qrCodeUrl=$qrCodeUrl, universalLink=$universalLink, relationship=$relationship, availableSystems=$availableSystems, connectedSystems=$connectedSystems, presence=$presence, blockIncomingFriendRequests=$blockIncomingFriendRequests)"
    }
}
