/*
 * Singleton list entry for the shared-account list footer; only this same object counts as the
 * same item, and its content always compares equal.
 */
package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.R
import com.sellerex.id.util.ListItem

internal object ListFooterItem: ListItem {

    override val layoutRes: Int = R.layout.fragment_shared_account_selector_list_footer

    override fun isSameItem(other: ListItem): Boolean {
        return other === this
    }

    override fun isSameContent(other: ListItem): Boolean {
        return true
    }

}
