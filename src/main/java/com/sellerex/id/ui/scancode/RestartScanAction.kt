/*
 * Dialog action that calls the scan fragment's attachDecodeCallback again.
 */
package com.sellerex.id.ui.scancode

import com.sellerex.id.ui.Dialog

internal class RestartScanAction(private val handler: BarcodeResultHandler) : (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        handler.fragment.attachDecodeCallback()
    }
}
