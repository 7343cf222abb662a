package com.sellerex.id.model

/**
 * A game application, from a "game-environment" id.
 */
data class IdApp(val game: String, val environment: String)
