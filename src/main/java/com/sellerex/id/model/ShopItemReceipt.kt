package com.sellerex.id.model

/**
 * Identifies a shop item being accepted; donatorAccountId is set for received donations only.
 */
data class ShopItemReceipt(val id: String, val donatorAccountId: String?)
