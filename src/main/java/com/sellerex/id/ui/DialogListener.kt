/*
 * MainActivity calls enableButtons on each listener after any Dialog closes.
 */
package com.sellerex.id.ui

/** Told by MainActivity each time a dialog closes. */
interface DialogListener {
    fun enableButtons(dialog: Dialog)
}
