/*
 * Wraps ConfirmDialog.Builder; the result is the ScanCodeRationaleDialog that build makes.
 */
package com.sellerex.id.ui

/** Confirm dialog from four text keys. */
object SimpleConfirmDialog {

    fun newInstance(title: String, description: String, confirm: String, cancel: String): ConfirmDialog {
        return ConfirmDialog.Builder(title, confirm, cancel).setDescription(description).build()
    }
}
