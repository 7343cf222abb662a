/*
 * Handles Continue on the camera rationale dialog: after logging the click it asks for the camera
 * permission again through the fragment's permission launcher.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.MainActivity

internal class CameraRationaleContinueAction(private val fragment: ScanCodeFragment, private val activity: MainActivity) : (ConfirmDialog) -> Unit {
    override fun invoke(unused: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click", "Continue")
        fragment.permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
