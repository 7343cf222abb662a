package com.sellerex.id

/**
 * A friend from the game itself; supercellId is set when the friend has an ID account.
 */
data class IdIngameFriend(
    val playerId: String,
    val username: String,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean,
    val supercellId: String?
)
