/*
 * Pairs an updated IdProfile with warning strings, and only code in the same module can construct
 * it.
 */
package com.sellerex.id.model

data class IdSetProfileResponse internal constructor(
    val profile: IdProfile,
    val warnings: List<String>
)
