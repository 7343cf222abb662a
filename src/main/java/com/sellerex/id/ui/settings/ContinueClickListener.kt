/*
 * Sends the dialog's text as the new profile name. Only on success does it report the name and
 * close the dialog.
 */
package com.sellerex.id.ui.settings

import android.view.View
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.util.request

/**
 * Continue of the nickname dialog: saves the entered nickname through the set-profile call, then
 * reports it to [EditNicknameDialogFragment.onNicknameSaved] and closes. A failed save shows the
 * error and leaves the dialog open. An unchanged [currentNickname] is saved too.
 */
internal class ContinueClickListener(
    private val fragment: EditNicknameDialogFragment,
    currentNickname: String?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The text is read at click time exactly as typed, with no trimming.
        val name = fragment.requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString()
        SupercellId.sharedServices.socialApi.setProfile(name = name).request(fragment, {
            // Runs before dismiss, while the dialog is still attached. The dialog is passed as
            // both of the callback's first two arguments.
            fragment.onNicknameSaved?.invoke(fragment, fragment, name)
            fragment.dismiss()
        }, { e ->
            FragmentUtils.getMainActivity(fragment)?.showError(e)
        })
    }
}
