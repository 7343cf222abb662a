/*
 * Enables or disables the nickname dialog's Continue button after every edit. Only
 * afterTextChanged does any work.
 */
package com.sellerex.id.ui.settings

import android.text.Editable
import android.text.TextWatcher
import com.sellerex.id.R
import com.sellerex.id.util.AvatarUtil
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Re-applies the Continue rule of the nickname dialog as the text changes: enabled for the unchanged
 * [currentNickname] or a name validateName accepts (returns null for).
 */
internal class NicknameTextWatcher(
    private val fragment: EditNicknameDialogFragment,
    private val currentNickname: String?
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val input = s.toString()
        // The comparison is exact: retyping "Pix" as "Pix" skips validation, but "pix" must pass
        // validateName. When the current nickname is null, every input is validated.
        val valid = if (input != currentNickname) AvatarUtil.validateName(input) == null else true
        ViewUtils.setButtonEnabled(fragment.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button), valid)
    }
}
