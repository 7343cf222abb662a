/*
 * Receives the result of the camera permission request. A grant resumes the fragment's barcode
 * view, at most once because of the cameraStarted flag. A denial shows either the rationale dialog
 * or the denied dialog, and only if a main activity can be found.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import androidx.activity.result.ActivityResultCallback
import com.journeyapps.barcodescanner.BarcodeView
import com.sellerex.id.R
import com.sellerex.id.ui.FragmentUtils

internal class CameraPermissionResultCallback(private val fragment: ScanCodeFragment) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(isGranted: Boolean?) {
        // Cleared before branching, so the flag is reset after a grant and after a denial alike.
        fragment.permissionRequested = false
        if (isGranted!!) {
            if (!fragment.cameraStarted) {
                fragment.cameraStarted = true
                fragment.requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
            }
        } else {
            // True means the system still allows asking again, so the rationale is offered; false
            // leads to the denied dialog instead.
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                FragmentUtils.getMainActivity(fragment)?.let {
                    fragment.showCameraRationaleDialog(it)
                }
            } else {
                FragmentUtils.getMainActivity(fragment)?.let {
                    fragment.showCameraDeniedDialog(it)
                }
            }
        }
    }
}
