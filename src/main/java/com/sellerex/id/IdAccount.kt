/*
 * Holds one saved login as the account list stores it; canShowProfile only checks that the token
 * is non-empty.
 */
package com.sellerex.id

/**
 * A saved ID login; an empty scidToken means the profile can't be fetched.
 */
data class IdAccount(
    val supercellId: String,
    val scidToken: String,
    val email: String?,
    val phone: String?,
    val playerId: String?
) {
    val canShowProfile: Boolean
        get() = scidToken.isNotEmpty()
}
