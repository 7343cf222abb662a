/*
 * Models a shop item's state as a sealed hierarchy. States with no data are singletons, and each
 * pending state is a data class with the fields it needs. StatusType is a separate enum with one
 * constant per subclass.
 */
package com.sellerex.id.model

import java.util.Date

/**
 * Where a shop item stands; StatusType holds the server's status names.
 */
sealed class ShopItemStatus {
    object Available : ShopItemStatus() {
        override fun toString() = "Available"
    }

    object ReceiveComplete : ShopItemStatus() {
        override fun toString() = "ReceiveComplete"
    }

    data class DonatePending(val receiverAccountId: String) : ShopItemStatus()

    data class ReceivePending(
        val donatorAccountId: String,
        val donatorProfileName: String?,
        val donatorProfileImage: IdImage,
        val timestamp: Date
    ) : ShopItemStatus()

    data class ClaimInProgress(val claimToken: String) : ShopItemStatus()

    enum class StatusType {
        AVAILABLE,
        RECEIVE_COMPLETE,
        DONATE_PENDING,
        RECEIVE_PENDING,
        CLAIM_IN_PROGRESS
    }
}
