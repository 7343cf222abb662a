package com.sellerex.id.model

/**
 * The current account's profile as the shared services hold it: the games it is connected to.
 */
data class IdAccountProfile(val connectedGames: List<String>)
