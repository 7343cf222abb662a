/*
 * Singleton list entry for the shared-account list header; only this same object counts as the
 * same item, and its content always compares equal.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.R
import com.sellerex.id.util.ListItem

internal object ListHeaderItem: ListItem {

    override val layoutRes: Int = R.layout.fragment_shared_account_selector_list_header

    override fun isSameItem(other: ListItem): Boolean {
        return other === this
    }

    override fun isSameContent(other: ListItem): Boolean {
        return true
    }

}
