/*
 * Turns a SubPageTabLayout into a one-tab title bar whose tap does nothing.
 */
package com.sellerex.id.util

import com.sellerex.id.view.SubPageTabLayout

internal object TabLayoutUtil {
    /** Makes [layout] a single tab showing the text of [key]. */
    fun setTitle(layout: SubPageTabLayout, key: String) = layout.setTabs(listOf(key))
}
