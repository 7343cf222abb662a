/*
 * Adds a logout-specific hook to ConfirmDialog's OK path.
 */
package com.sellerex.id.ui

/**
 * Confirm dialog of the logout; texts from ConfirmDialog.Builder(..).into(LogoutConfirmDialog()).
 * [onLogoutConfirmed] runs on OK.
 */
class LogoutConfirmDialog : ConfirmDialog() {

    var onLogoutConfirmed: ((LogoutConfirmDialog) -> Unit)? = null

    override fun confirmed() {
        // Calls super first, so ConfirmDialog's callbacks run before onLogoutConfirmed.
        super.confirmed()
        onLogoutConfirmed?.invoke(this)
    }
}
