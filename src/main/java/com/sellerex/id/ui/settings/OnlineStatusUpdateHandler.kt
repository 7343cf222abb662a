/*
 * Error handler for a failed online-status update: it shows the error, then resets the switch to
 * the value held in the stored profile.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.view.Switch

internal class OnlineStatusUpdateHandler(private val fragment: AccountSettingsTab) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        FragmentUtils.getMainActivity(fragment)?.showError(e)

        val profileStore = SupercellId.sharedServices.profileHolder.profileStore

        fragment.requireView().findViewById<Switch>(R.id.onlineStatusSwitch).let {
            // Without a store or profile the switch falls back to off; it is on only when
            // onlineStatusHidden is exactly false.
            it.isChecked = profileStore?.getProfile()?.let { it.onlineStatusHidden == false } ?: false
        }
    }
}
