/*
 * Acts on the editor's save-confirm answer: true runs the fragment's save, and false leaves
 * through the main activity's back navigation, which does nothing when no main activity is found.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.FragmentUtils

/**
 * The save dialog's answer: OK saves the avatar, discard goes back without saving.
 */
internal class ConfirmCallback(
    private val dialog: ConfirmDialog,
    private val fragment: ProfilePicEditorFragment
) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            ProfilePicEditorFragment.saveProfilePic(fragment)
        } else {
            FragmentUtils.getMainActivity(fragment)?.goBack()
        }
    }
}
