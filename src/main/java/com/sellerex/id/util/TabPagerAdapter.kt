/*
 * Backs a ViewPager with fragment pages built from TabDescriptors. SubPageTabLayout reads its
 * count and clickHandler to build and wire the tab row.
 */
package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of [tabs], one new fragment of the tab's class per page; only the shown page is resumed.
 * [clickHandler] is what a tap on a tab does (SubPageTabLayout hands the taps on).
 */
internal class TabPagerAdapter(
    fragmentManager: FragmentManager,
    private val tabs: List<TabDescriptor>,
    val clickHandler: (Int) -> Unit
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = tabs.size

    /**
     * newInstance needs a public no-argument constructor on each fragment class. The pager calls
     * this only when it holds no fragment for the position yet.
     */
    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass.newInstance()

    /** The text key of the title of the tab at [position]. */
    fun getTitleKey(position: Int): String = tabs[position].titleKey
}
