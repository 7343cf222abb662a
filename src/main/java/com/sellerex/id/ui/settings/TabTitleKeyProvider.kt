/*
 * Forwards each position to the pager's adapter, so the tabs and the pages always share one title
 * order.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.util.TabPagerAdapter

/**
 * Gives the tab layout the title key of each page position, from the pager's own adapter.
 */
internal class TabTitleKeyProvider(private val adapter: TabPagerAdapter) : (Int) -> String {
    override fun invoke(position: Int): String = adapter.getTitleKey(position)
}
