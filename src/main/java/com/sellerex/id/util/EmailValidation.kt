/*
 * Checks addresses against the platform's EMAIL_ADDRESS pattern, which must match the whole
 * string.
 */
package com.sellerex.id.util

import android.util.Patterns

internal object EmailValidation {
    /** True for a well-formed email address. */
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
