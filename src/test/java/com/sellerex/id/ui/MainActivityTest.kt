package com.sellerex.id.ui

import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.settings.SettingsFragment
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

        activity.onBackPressed()
        idleUntil()
        assertTrue(fragments.findFragmentById(R.id.body) is ProfileSelectorFragment)
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
