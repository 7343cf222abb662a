/*
 * Settings screen body that shows account settings and, for eligible accounts, a subscriptions
 * tab, in a view pager driven by a toolbar tab strip. onViewCreated chooses the tab list, builds
 * one TabPagerAdapter, attaches it to the pager and only then links the tab layout to that pager.
 * onStart sets the selected tab of the head SettingsRootFragment to -1. BackStackEntry tells the
 * back stack how to place this screen: which navigation and head fragments fit a tablet, landscape
 * or portrait layout, and its scroll positions. It writes no state to its parcel.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBarSizes
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.SettingsLandscapeFragment
import com.sellerex.id.ui.SettingsPhoneFragment
import com.sellerex.id.ui.SettingsPortraitFragment
import com.sellerex.id.ui.SettingsRootFragment
import com.sellerex.id.ui.SettingsTabletFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.TabDescriptor
import com.sellerex.id.util.TabPagerAdapter
import com.sellerex.id.view.SubPageTabLayout
import kotlin.math.roundToInt

internal class SettingsFragment : BaseFragment() {
    companion object {
        /**
         * Shared by every instance; each descriptor pairs a heading key with its tab fragment
         * class.
         */
        private val accountSettingsHeadingTab = TabDescriptor(
            "account_settings_heading",
            AccountSettingsTab::class.java
        )

        private val subscriptionsHeadingTab = TabDescriptor(
            "account_settings_subscriptions_heading",
            SubscriptionsTab::class.java
        )
    }

    /**
     * Looked up on each access, so it throws if the view does not exist yet.
     */
    override val toolbarWrapper: View get() = requireView().findViewById<FrameLayout>(R.id.toolbar_wrapper)
    /**
     * Starts null; the setter is internal, so other code in the module supplies the scroll view.
     */
    override var scrollView: NestedScrollView? = null
        internal set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The subscriptions tab is only offered to accounts with an e-mail that are not young players
        val tabs = if (SupercellId.sharedServices.currentAccount?.email.isNullOrBlank() || SupercellId.sharedServices.playerInfo.isYoungPlayer) {
            // For example, an account with a blank or missing e-mail gets this single tab even
            // when it is not a young player.
            listOf(accountSettingsHeadingTab)
        } else {
            listOf(accountSettingsHeadingTab, subscriptionsHeadingTab)
        }

        val adapter = TabPagerAdapter(childFragmentManager, tabs, TabClickHandler(this))
        requireView().findViewById<ViewPager>(R.id.tab_pager)?.let {
            it.adapter = adapter
        }

        requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.let {
            // Titles come from the same adapter that the pager uses, which keeps labels and pages
            // in line.
            it.getTitleKey = TabTitleKeyProvider(adapter)
            // Runs after the adapter has been attached above, so the linked pager already holds
            // its pages.
            it.setupWithPager(requireView().findViewById(R.id.tab_pager), false)
        }
    }

    override fun onStart() {
        super.onStart()

        // fragmentManager may be null, so each step is null-safe; nothing happens unless a
        // SettingsRootFragment sits in the head container.
        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<SettingsRootFragment>()?.firstOrNull()?.let {
            // -1 lies outside any valid tab index, and it is set every time this screen starts.
            it.selectedTab = -1
        }
    }

    internal class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val persistent: Boolean = true
        override val clearable: Boolean = true
        override val fragmentClass: Class<out BaseFragment> = SettingsFragment::class.java

        /**
         * The parcel is not read, matching the empty writeToParcel below.
         */
        constructor(parcel: Parcel) : this()

        override fun showsBackButton(mainActivity: MainActivity): Boolean {
            // Phones show a back button; tablets do not.
            return !FragmentUtils.isTablet(mainActivity.resources)
        }

        override fun getStartPosition(statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int {
            // Uses the same start-position computation as SettingsRootFragment.
            return SettingsRootFragment.computeStartPosition(statusBarHeight, headHeightWithMargins, tailHeight)
        }

        override fun getOffset(mainActivity: MainActivity, statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int {
            // Only orientation and the head height matter here. For example, a portrait bar height
            // of 56.4 rounds to 56, and with headHeightWithMargins of 120 the offset is 176.
            val offset = if (FragmentUtils.isLandscape(mainActivity.resources)) {
                NavigationBarSizes.landscapeHeight().roundToInt()
            } else {
                NavigationBarSizes.portraitHeight().roundToInt()
            }
            return offset + headHeightWithMargins
        }

        override fun getEndPosition(mainActivity: MainActivity, statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int {
            // Uses the same end-position computation as SettingsRootFragment.
            return SettingsRootFragment.computeEndPosition(statusBarHeight, headHeightWithMargins, tailHeight)
        }

        /**
         * Tablets get SettingsTabletFragment, and phones get SettingsPhoneFragment in either
         * orientation.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (FragmentUtils.isTablet(mainActivity.resources)) {
                SettingsTabletFragment::class.java
            } else {
                SettingsPhoneFragment::class.java
            }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // The tablet check comes first, so a tablet in landscape still uses
            // SettingsRootFragment.
            return if (FragmentUtils.isTablet(mainActivity.resources)) {
                SettingsRootFragment::class.java
            } else if (FragmentUtils.isLandscape(mainActivity.resources)) {
                SettingsLandscapeFragment::class.java
            } else {
                SettingsPortraitFragment::class.java
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The entry carries no state
        }

        companion object {
            /**
             * Lets the Parcelable machinery recreate entries through this field.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }
}
