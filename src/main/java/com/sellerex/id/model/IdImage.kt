/*
 * Holds two optional image strings; empty sets both to null.
 */
package com.sellerex.id.model

data class IdImage(
    val avatarImage: String?,
    val imageURL: String?
) {
    companion object {
        val empty = IdImage(null, null)
    }
}
