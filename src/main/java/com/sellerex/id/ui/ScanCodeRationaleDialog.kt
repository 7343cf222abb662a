/*
 * Adds a second cancel hook to ConfirmDialog.
 */
package com.sellerex.id.ui

/** The confirm dialog ConfirmDialog.Builder builds; adds [cancelCallback], run on cancel. */
class ScanCodeRationaleDialog : ConfirmDialog() {

    var cancelCallback: ((ScanCodeRationaleDialog) -> Unit)? = null

    override fun cancelled() {
        // Calls super first, so callback(false) runs before cancelCallback.
        super.cancelled()
        cancelCallback?.invoke(this)
    }
}
