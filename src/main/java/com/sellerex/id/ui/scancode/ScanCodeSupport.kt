/*
 * Decides whether the scan-code feature can be offered, and always returns false on devices
 * without a camera.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

internal fun Context.canShowScanCode(): Boolean {
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        return false
    }

    // Before Android 6, permissions are granted at install, so the grant itself is checked. From
    // Android 6 on, it only checks that the manifest requests CAMERA, because the runtime request
    // comes later.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return packageManager.checkPermission(Manifest.permission.CAMERA, packageName) == PackageManager.PERMISSION_GRANTED
    } else {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)?.let {
            it.requestedPermissions?.contains(Manifest.permission.CAMERA) == true
        } ?: false
    }
}
