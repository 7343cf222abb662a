/*
 * Logs an analytics click with the prefix flag set when logout is confirmed; it does not log out
 * by itself.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialog

internal object LogoutConfirmedAction : (LogoutConfirmDialog) -> Unit {
    override fun invoke(unused: LogoutConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Confirm logout", prefix = true)
    }
}
