package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.R
import com.sellerex.id.model.IdSharedAccountProfile
import com.sellerex.id.util.ListItem

data class ProfileRowItem(val profile: IdSharedAccountProfile): ListItem {

    override val layoutRes: Int = R.layout.fragment_shared_account_selector_profile_row_view

    /**
     * Rows match by scid.
     */
    override fun isSameItem(other: ListItem): Boolean {
        return other is ProfileRowItem && other.profile.scid == profile.scid
    }

    /**
     * Rows have the same content when their profiles are equal, so a changed profile with the same
     * scid is rebound.
     */
    override fun isSameContent(other: ListItem): Boolean {
        return other is ProfileRowItem && other.profile == profile
    }

    override fun toString(): String {
        return "ProfileRow(profile=$profile)"
    }

}
