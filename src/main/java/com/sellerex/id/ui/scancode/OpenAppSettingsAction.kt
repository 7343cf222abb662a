/*
 * Handles the Settings choice of the camera-denied dialog: it logs the click, then opens the
 * system app-details screen where the camera permission can be granted by hand.
 */
package com.sellerex.id.ui.scancode

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.MainActivity

internal class OpenAppSettingsAction(private val activity: MainActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(unused: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Settings")
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package URI built from this app's own package name picks its details page.
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivity(intent)
    }
}
