/*
 * Dismisses the nickname dialog without any request, so onNicknameSaved never runs on cancel.
 */
package com.sellerex.id.ui.settings

import android.view.View

/**
 * Cancel of the nickname dialog: closes it, leaving the nickname as it was.
 */
internal class CancelClickListener(private val fragment: EditNicknameDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.dismiss()
    }
}
