/*
 * Wires the account settings page. It fills the switches and nickname row from the own profile,
 * sends each switch toggle as a set-profile request, opens the nickname dialog, and logs out after
 * a confirmation dialog. Each switch shows the inverse of the profile flag it controls.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.ui.LogoutConfirmDialog
import com.sellerex.id.ui.withOwnProfile
import com.sellerex.id.util.request
import com.sellerex.id.view.Switch

/**
 * The account page of the settings: the online-status and friend-requests switches, the nickname
 * row and the logout button. The switches start from the own profile (see [withOwnProfile]);
 * each toggle is sent at once through the set-profile call.
 */
internal class AccountSettingsTab : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_account_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        withOwnProfile(::showProfile)

        // Clicks, not checked changes: the failure handlers set the switches back without sending.
        view.findViewById<Switch>(R.id.onlineStatusSwitch).setOnClickListener {
            // The switch has already toggled when the click arrives, so a switch that is now
            // checked sends onlineStatusHidden = false.
            SupercellId.sharedServices.socialApi.setProfile(onlineStatusHidden = !(it as Switch).isChecked)
                .request(this, NoOpModelAction, OnlineStatusUpdateHandler(this))
        }
        view.findViewById<Switch>(R.id.receiveFriendRequestsSwitch).setOnClickListener {
            // The same inversion applies here: a checked switch means requests are received, so
            // friendRequestsDisabled = false is sent.
            SupercellId.sharedServices.socialApi.setProfile(friendRequestsDisabled = !(it as Switch).isChecked)
                .request(this, NoOpModelCallback, FriendRequestsUpdateHandler(this))
        }

        view.findViewById<TextView>(R.id.nicknameRow).setOnClickListener { row ->
            val dialog = EditNicknameDialogFragment().apply {
                arguments = Bundle().apply {
                    // Read from the stored profile at click time, so it is null when there is no
                    // store or no profile.
                    putString("currentNicknameKey", SupercellId.sharedServices.profileHolder.profileStore?.getProfile()?.name)
                }
                // After a save, the row shows the new nickname at once without waiting for a
                // profile reload.
                onNicknameSaved = { _, _, newNickname -> (row as TextView).text = newNickname }
            }
            FragmentUtils.getMainActivity(this)?.showDialog(dialog)
        }

        view.findViewById<Button>(R.id.logoutButton).setOnClickListener {
            val dialog = ConfirmDialog.Builder(
                "account_settings_logout_confirm_heading",
                "account_settings_logout_confirm_btn_confirm",
                "account_settings_logout_confirm_btn_cancel"
            ).setDescription("account_settings_logout_confirm_description").into(LogoutConfirmDialog())
            // Both hooks are set on the dialog before it is shown.
            dialog.onConfirm = { logout() }
            dialog.onLogoutConfirmed = LogoutConfirmedAction
            FragmentUtils.getMainActivity(this)?.showDialog(dialog)
        }
    }

    private fun showProfile(profile: IdProfile) {
        // Each switch is the inverse of its flag: onlineStatusHidden = true shows the status
        // switch unchecked.
        requireView().findViewById<Switch>(R.id.onlineStatusSwitch).isChecked = !profile.onlineStatusHidden
        requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked = !profile.friendRequestsDisabled
        requireView().findViewById<TextView>(R.id.nicknameRow).text = profile.name
    }

    /** Clears the current account and its stored profile, and closes the screen. */
    private fun logout() {
        // The account and its stored profile are both cleared before the screen closes. Without a
        // profile store, only the account is cleared.
        SupercellId.sharedServices.currentAccount = null
        SupercellId.sharedServices.profileHolder.profileStore?.setProfile(null)
        FragmentUtils.getMainActivity(this)?.dismiss()
    }
}
