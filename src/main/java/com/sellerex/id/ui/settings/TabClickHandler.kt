/*
 * Switches the settings pager to the tapped tab. requireView throws if the settings view is
 * already gone.
 */
package com.sellerex.id.ui.settings

import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R

/**
 * A click on the tab at a position shows that tab's page in the settings pager.
 */
internal class TabClickHandler(private val fragment: SettingsFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.requireView().findViewById<ViewPager>(R.id.tab_pager).currentItem = position
    }
}
