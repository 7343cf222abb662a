/*
 * Handles the Cancel choice of the camera-denied dialog: it logs an analytics click for that
 * dialog, then dismisses the main activity.
 */
package com.sellerex.id.ui.scancode

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ScanCodeRationaleDialog

internal class CameraDeniedCancelAction(private val activity: MainActivity) : (ScanCodeRationaleDialog) -> Unit {
    override fun invoke(unused: ScanCodeRationaleDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click", "Cancel")
        activity.dismiss()
    }
}
