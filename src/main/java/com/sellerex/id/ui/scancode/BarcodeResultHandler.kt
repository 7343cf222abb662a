/*
 * Handles each decoded QR code by reading its "p" query parameter. If the parameter is present,
 * the public profile is pushed together with the raw scanned text. Otherwise the scan_code dialog
 * is shown, and its action reattaches decoding.
 */
package com.sellerex.id.ui.scancode

import android.net.UrlQuerySanitizer
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.sellerex.id.model.IdImage
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

class BarcodeResultHandler internal constructor(internal val fragment: ScanCodeFragment) : BarcodeCallback {

    override fun barcodeResult(barcodeResult: BarcodeResult?) {
        // A null result or a result with null text is ignored.
        val contents = barcodeResult?.text ?: return
        val publicProfileId = UrlQuerySanitizer(contents).getValue("p")
        if (publicProfileId != null) fragment.getMainActivity()?.pushEntry(PublicProfileFragment.BackStackEntry(publicProfileId, null, null, IdImage.empty, null, null, false, contents, true))
        else fragment.getMainActivity()?.showDialog("scan_code", RestartScanAction(this))
    }

    /**
     * Intermediate candidate points are not used.
     */
    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
}
