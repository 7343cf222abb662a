/*
 * Handles Cancel on the camera rationale dialog: it logs an analytics click under the
 * rationale-dialog category, then dismisses the main activity.
 */
package com.sellerex.id.ui.scancode

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ScanCodeRationaleDialog

internal class CameraRationaleCancelAction(private val fragment: ScanCodeFragment, private val activity: MainActivity) : (ScanCodeRationaleDialog) -> Unit {
    override fun invoke(unused: ScanCodeRationaleDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Cancel")
        activity.dismiss()
    }
}
