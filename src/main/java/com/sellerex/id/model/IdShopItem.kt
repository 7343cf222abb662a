/*
 * Parses shop items from JSON and answers questions about their status. parseList turns each array
 * object into an item and skips any that throw. The constructor maps the type string to ItemType,
 * copies the application ids, and turns the nested status object into the ShopItemStatus subtype
 * with the fields that status needs. isAvailable, toReceipt and getClaimToken only read the stored
 * status.
 */
package com.sellerex.id.model

import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

data class IdShopItem private constructor(
    val id: String,
    val productId: String,
    val type: ItemType,
    val applications: List<String>,
    val status: ShopItemStatus
) {
    companion object {
        internal fun parseList(data: JSONArray): List<IdShopItem> {
            val ret = mutableListOf<IdShopItem>()
            (0 until data.length()).forEach {
                try {
                    data.optJSONObject(it)
                        ?.let {
                            ret.add(IdShopItem(it))
                        }
                } catch (ex: Exception) {
                }
            }
            return ret
        }
    }

    internal constructor(jsonObject: JSONObject) : this(
        id = jsonObject.getString("id"),
        productId = jsonObject.getString("productId"),
        type = jsonObject.getString("type").toUpperCase(Locale.ENGLISH).let { type ->
            when {
                type == ItemType.SEASON_PASS.value -> {
                    ItemType.SEASON_PASS
                }
                else -> {
                    ItemType.UNKNOWN
                }
            }
        },
        applications = jsonObject.getJSONArray("applications").let { data ->
            val ret = mutableListOf<String>()
            (0 until data.length()).forEach {
                data.getString(it)?.let {
                    ret.add(it)
                }
            }
            ret
        },
        status = jsonObject.getJSONObject("status").let { statusObject ->
            val status = statusObject.getString("status").toUpperCase(Locale.ENGLISH)

            when (ShopItemStatus.StatusType.valueOf(status)) {
                ShopItemStatus.StatusType.AVAILABLE -> {
                    ShopItemStatus.Available
                }
                ShopItemStatus.StatusType.RECEIVE_COMPLETE -> {
                    ShopItemStatus.ReceiveComplete
                }
                ShopItemStatus.StatusType.DONATE_PENDING -> {
                    ShopItemStatus.DonatePending(
                        statusObject.getString("receiverAccountId")
                    )
                }
                ShopItemStatus.StatusType.RECEIVE_PENDING -> {
                    ShopItemStatus.ReceivePending(
                        donatorAccountId = statusObject.getString("donatorAccountId"),
                        donatorProfileName = statusObject.opt("donatorProfileName") as? String,
                        donatorProfileImage = IdImage(
                            avatarImage = statusObject.opt("donatorProfileAvatarImage") as? String,
                            imageURL = statusObject.opt("donatorProfileImageURL") as? String
                        ),
                        timestamp = Date(statusObject.getLong("timestamp"))
                    )
                }
                ShopItemStatus.StatusType.CLAIM_IN_PROGRESS -> {
                    ShopItemStatus.ClaimInProgress(
                        statusObject.getString("claimToken")
                    )
                }
            }
        }
    )

    fun isAvailable(): Boolean {
        return (status == ShopItemStatus.Available)
    }

    fun toReceipt(): ShopItemReceipt {
        return ShopItemReceipt(
            id = id,
            donatorAccountId = (status as? ShopItemStatus.ReceivePending)?.donatorAccountId
        )
    }

    fun getClaimToken(): String? {
        // Returns null for every status other than ClaimInProgress.
        return (status as? ShopItemStatus.ClaimInProgress)?.claimToken
    }

    /**
     * value holds the uppercase string that the JSON constructor compares the incoming type
     * against.
     */
    enum class ItemType(val value: String) {
        SEASON_PASS("SEASON_PASS"),
        UNKNOWN("");

        companion object
    }

}
