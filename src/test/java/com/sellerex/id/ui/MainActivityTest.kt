/*
 * Tests of the activity's stack of entries. Each entry fills the head, body and navigation
 * containers, and pushEntry adds one on top. Back, the navigation back button or the close button
 * leave an entry. Leaving a pushed entry returns to the one before, while leaving the first
 * finishes the activity.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : SdkTest() {

    @Test
    fun pushedEntryShowsItsFragmentsAndBackReturnsToTheOneBefore() {
        setUpSdk(social = false)
        val activity = launch(ProfileSelectorFragment.BackStackEntry(false))
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.body) is ProfileSelectorFragment)
        assertTrue(fragments.findFragmentById(R.id.head) is ProfileSelectorFragment.HeadFragment)

        activity.pushEntry(SettingsFragment.BackStackEntry())
        idleUntil()
        assertTrue(fragments.findFragmentById(R.id.body) is SettingsFragment)
        assertTrue(fragments.findFragmentById(R.id.head) is SettingsPortraitFragment)
        assertTrue(fragments.findFragmentById(R.id.navigation) is SettingsPhoneFragment)

        // System back and the navigation back button each pop the pushed entry and leave the
        // activity open.
        activity.onBackPressed()
        idleUntil()
        assertTrue(fragments.findFragmentById(R.id.body) is ProfileSelectorFragment)
        assertFalse(activity.isFinishing)

        activity.pushEntry(SettingsFragment.BackStackEntry())
        idleUntil()
        activity.findViewById<View>(R.id.navigation_back_button).performClick()
        idleUntil()
        assertTrue(fragments.findFragmentById(R.id.body) is ProfileSelectorFragment)
        assertFalse(activity.isFinishing)

        // Only the first entry is left, so back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closeButtonFinishesFromAnEntryThatShowsIt() {
        setUpSdk()
        val activity = launch(ProfileSelectorFragment.BackStackEntry(false))
        activity.pushEntry(SharedAccountSelectorFragment.BackStackEntry())
        idleUntil()
        val close = activity.findViewById<View>(R.id.navigation_close_button)
        // The shared account selector entry shows the close button, which finishes the activity
        // even with an entry beneath it.
        assertEquals(View.VISIBLE, close.visibility)
        assertFalse(activity.isFinishing)
        close.performClick()
        assertTrue(activity.isFinishing)
    }
}
