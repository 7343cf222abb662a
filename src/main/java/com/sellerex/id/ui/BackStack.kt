/*
 * Defines the screen descriptor that MainActivity keeps in a list and reads each time it shows a
 * screen. Each Entry subclass names its body fragment and overrides only the hooks that differ.
 * Every hook has a neutral default, so a bare subclass shows its body with the plain navigation
 * bar and no close button, and shows a back button only when an entry lies below it. Entries are
 * Parcelable because the list is saved into and restored from the activity's instance state.
 */
package com.sellerex.id.ui

import android.os.Parcelable
import android.view.ViewGroup

/**
 * Screens MainActivity shows, one entry per screen. MainActivity keeps the pushed entries as its back
 * stack; the entry on top decides what is shown.
 */
object BackStack {

    /**
     * One screen: the fragments that fill the body, head and navigation containers, and how the frame
     * around them behaves. Entries travel as Parcelables (the start intent, saved state).
     */
    abstract class Entry : Parcelable {

        /** Fragment shown in the body container. */
        abstract val fragmentClass: Class<out BaseFragment>

        /** Fragment shown in the head container; null leaves the head empty. */
        open fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment>? = null

        /** Fragment shown in the navigation container: the plain bar with back and close buttons. */
        open fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> =
            if (FragmentUtils.isTablet(mainActivity.resources)) TabletNavigationFragment::class.java else PhoneNavigationFragment::class.java

        /** False refuses the entry: MainActivity does not push it. */
        open fun isAllowedOnPhone(mainActivity: MainActivity): Boolean = true

        /** Whether the head container is shown, at [headHeight]. */
        open fun showsHead(mainActivity: MainActivity): Boolean = true

        /** Height of the head container in pixels; by default the head's own layout decides. */
        open fun headHeight(mainActivity: MainActivity, width: Int, height: Int, topInset: Int): Int = ViewGroup.LayoutParams.WRAP_CONTENT

        /** False hides the back button whatever else says. */
        open fun showsBackButton(mainActivity: MainActivity): Boolean = true

        /** True shows the back button even when this entry is the only one (Back then dismisses). */
        open fun canNavigateBack(mainActivity: MainActivity): Boolean = false

        /** True shows the close button. */
        open fun allowsClose(): Boolean = false

        /**
         * Each flag defaults to false, so an entry overrides only those it turns on.
         */
        open val isStackable: Boolean = false
        open val isRestorable: Boolean = false
        open val isTransient: Boolean = false
        open val persistent: Boolean = false
        open val clearable: Boolean = false
        open val isDismissible: Boolean = false
        open val isSelected: Boolean = false
        open val isSocialContent: Boolean = false
        open val isModal: Boolean = false

        open fun isCompact(mainActivity: MainActivity): Boolean = false

        /** Tag of the body fragment. */
        open fun getTag(): String = javaClass.name

        /**
         * The default 0 names no animation resource, and getExitAnimation behaves the same.
         */
        open fun getEnterAnimation(mainActivity: MainActivity, outFragmentClass: Int, nextTransition: Int, transitionStyle: Int): Int = 0

        open fun getExitAnimation(mainActivity: MainActivity, outFragmentClass: Int, nextTransition: Int, transitionStyle: Int): Int = 0

        /**
         * The position hooks default to 0. SettingsRootFragment.computeStartPosition and
         * computeEndPosition show one way to derive positions from the status bar, head and tail
         * heights.
         */
        open fun getStartPosition(statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int = 0

        open fun getOffset(mainActivity: MainActivity, statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int = 0

        open fun getEndPosition(mainActivity: MainActivity, statusBarHeight: Int, headHeightWithMargins: Int, tailHeight: Int): Int = 0

        /**
         * By default the given width and left offset pass through unchanged, so the content fills
         * the space it is offered.
         */
        open fun computeWidth(mainActivity: MainActivity, width: Int, leftOffset: Int, rightOffset: Int): Int = width

        open fun computeLeftOffset(mainActivity: MainActivity, width: Int, leftOffset: Int, rightOffset: Int): Int = leftOffset
    }
}
