/*
 * Dialog for editing the player's nickname. onViewCreated prepares the text field with an optional
 * length cap, fills in the current name and puts the cursor at its end. It sets the Continue
 * button's first enabled state and wires the cancel, continue and text-change listeners, which get
 * this dialog and the original nickname. The dialog container then springs from 80% to full scale
 * as an entry animation.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.Dialog
import com.sellerex.id.util.AvatarUtil
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class EditNicknameDialogFragment : Dialog() {
    companion object

    /**
     * Hook for saving the new nickname; it stays null until some caller assigns it.
     */
    var onNicknameSaved: ((EditNicknameDialogFragment, BaseDialog, newNickname: String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When AvatarUtil gives no maximum, the field keeps only the filters it already has.
        AvatarUtil.getMaxNameLength()?.let { maxLength ->
            requireView().findViewById<EditText>(R.id.nickname_edit_text).let { v ->
                val oldFilters = v.filters
                // Appending keeps any filters already set on the field instead of replacing them.
                v.filters = oldFilters + arrayOf(InputFilter.LengthFilter(maxLength))
            }
        }

        // Null when there are no arguments or no such key; the field then starts empty, and any
        // input counts as changed in the validity check below.
        val currentNickname = arguments?.getString("currentNicknameKey")

        currentNickname?.let { currentNickname ->
            requireView().findViewById<EditText>(R.id.nickname_edit_text).let { v ->
                v.setText(currentNickname)
                // Puts the cursor after the last character, for example at index 5 for a
                // five-letter name.
                v.setSelection(currentNickname.length)
            }
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).setOnClickListener(CancelClickListener(this))

        // This check runs only once, on the prefilled text; later edits reach only the
        // NicknameTextWatcher added below.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).let { button ->
            val input = requireView().findViewById<EditText>(R.id.nickname_edit_text).text.toString()
            // An unchanged nickname is always valid. A changed one is valid only when validateName
            // returns null.
            val valid = if (input != currentNickname) AvatarUtil.validateName(input) == null else true
            ViewUtils.setButtonEnabled(button, valid)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button)
            .setOnClickListener(ContinueClickListener(this, currentNickname))

        requireView().findViewById<EditText>(R.id.nickname_edit_text)
            .addTextChangedListener(NicknameTextWatcher(this, currentNickname))

        // Starting at 0.8 scale gives the springs room to grow back to 1.
        requireView().findViewById<LinearLayout>(R.id.dialog_container).apply {
            scaleX = 0.8F
            scaleY = 0.8F

            // A damping ratio of 0.3 is well below 1, so the scale overshoots and bounces before
            // it settles; a stiffness of 400 sets how quickly.
            SpringAnimation(this, SpringAnimation.SCALE_X, 1F).let { springAnimation ->
                springAnimation.spring.apply {
                    setDampingRatio(0.3F)
                }
                springAnimation.spring.apply {
                    setStiffness(400.0F)
                }

                springAnimation.start()
            }

            // The same spring on the Y axis, started right after the X one, so both axes grow
            // together.
            SpringAnimation(this, SpringAnimation.SCALE_Y, 1F).let { springAnimation ->
                springAnimation.spring.apply {
                    setDampingRatio(0.3F)
                }
                springAnimation.spring.apply {
                    setStiffness(400.0F)
                }

                springAnimation.start()
            }
        }
    }
}
