/*
 * Provides the settings head layout and two position formulas, plus four phone and tablet head and
 * navigation variants that add nothing of their own.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

/**
 * Head of the settings screen (tablets). [selectedTab] is the highlighted head tab, -1 for none.
 */
open class SettingsRootFragment : BaseFragment() {

    var selectedTab: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_head, container, false)
    }

    companion object {

        /** The body starts below the status bar and the head. */
        fun computeStartPosition(statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int {
            // Depends only on the status bar and head; for example, 24 + 100 gives 124.
            return statusBarHeight + headHeightWithMargins
        }

        /** The body ends a tail below its start. */
        fun computeEndPosition(statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int {
            // With a status bar of 24, a head of 100 and a tail of 50, the result is 124 + 50 =
            // 174.
            return computeStartPosition(statusBarHeight, headHeightWithMargins, tailHeight) + tailHeight
        }
    }
}

/** Settings head on phones in landscape. */
class SettingsLandscapeFragment : SettingsRootFragment()

/** Settings head on phones in portrait. */
class SettingsPortraitFragment : SettingsRootFragment()

/** Settings navigation on phones. */
class SettingsPhoneFragment : PhoneNavigationFragment()

/** Settings navigation on tablets. */
class SettingsTabletFragment : TabletNavigationFragment()
