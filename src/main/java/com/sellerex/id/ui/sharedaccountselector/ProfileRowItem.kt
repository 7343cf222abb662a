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
     * Any two profile rows count as having the same content, so a changed profile with the same
     * scid is reported as unchanged.
     */
    override fun isSameContent(other: ListItem): Boolean {
        return other is ProfileRowItem
    }

    override fun toString(): String {
        return "ProfileRow(profile=$profile)"
    }

}
