/*
 * Robolectric tests of the settings screen against the test server. open sets up the SDK, launches
 * the entry and waits until a profile is stored locally. Each test then changes server data or
 * queues failures, acts on the screen, and checks what was sent, what the server and the store
 * hold, and what is shown. Checks wait with idleUntil because saves and fetches finish
 * asynchronously.
 */
package com.sellerex.id.settings

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.Dialog
import com.sellerex.id.ui.LogoutConfirmDialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.settings.EditNicknameDialogFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.settings.SubscriptionsTab
import com.sellerex.id.view.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubs.SampleData

class SettingsTest : SdkTest() {
    /**
     * This is Ann's profile object in the server's map, so edits made before open are what the
     * screen then fetches. The !! fails the test if the profile is missing.
     */
    private val ann get() = server.profiles["scid-ann"]!!
    private val stored get() = SupercellId.sharedServices.profileHolder.profileStore.getProfile()

    private fun open(): MainActivity {
        setUpSdk()
        return launch(SettingsFragment.BackStackEntry()).also { idleUntil { stored != null } }
    }

    /**
     * reified lets filterIsInstance check T at run time, and firstOrNull tolerates more than one
     * match.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idleUntil()
    }

    @Test
    fun tabsShowSubscriptionsOnlyForAnEmailAccount() {
        val a = open()
        assertEquals(listOf("Account", "Subscriptions"), texts(a.findViewById(R.id.toolbar_tabs)))
        assertTrue(a.findViewById<View>(R.id.onlineStatusSwitch) != null)
        // accounts[1] has no email and an empty token; after switching to it, only the Account tab
        // is left.
        SupercellId.loginWithAccount(SampleData.accounts[1])
        val b = launch(SettingsFragment.BackStackEntry())
        assertEquals(listOf("Account"), texts(b.findViewById(R.id.toolbar_tabs)))
    }

    @Test
    fun switchesStartFromProfileAndToggleThroughSetProfile() {
        // With onlineStatusHidden true the online switch starts off. The requests switch starts on
        // because friendRequestsDisabled is false, so each switch shows the opposite of its flag.
        ann.put("onlineStatusHidden", true)
        val a = open()
        val online = a.findViewById<Switch>(R.id.onlineStatusSwitch)
        val requests = a.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)
        assertFalse(online.isChecked)
        assertTrue(requests.isChecked)

        // Turning the switch on is saved as onlineStatusHidden false.
        online.performClick()
        idleUntil { stored?.onlineStatusHidden == false }
        assertTrue(online.isChecked)

        // On a failed save, the request did carry friendRequestsDisabled "true". Yet the switch
        // goes back to checked, the server keeps false, and an error dialog opens.
        server.failNext("/api/social/v1/profile.set", "generic")
        requests.performClick()
        idleUntil { a.shown<Dialog>() != null }
        assertEquals("true", server.received("/api/social/v1/profile.set").last().fields["friendRequestsDisabled"])
        assertTrue(requests.isChecked)
        assertFalse(ann.getBoolean("friendRequestsDisabled"))

        server.failNext("/api/social/v1/profile.set", "generic")
        online.performClick()
        // The first error dialog is still open, so the second failure shows up as two Dialog
        // fragments.
        idleUntil { a.supportFragmentManager.fragments.count { it is Dialog } == 2 }
        assertTrue(online.isChecked)
    }

    @Test
    fun nicknameDialogKeepsContinueRuleAndSaves() {
        // The rule pinned here is that a one-letter name is refused unless it is the name already
        // saved. So "A" allows continue, "B" does not, and "Annie" always does.
        ann.put("name", "A")
        val a = open()
        a.click(R.id.nicknameRow)
        val view = a.shown<EditNicknameDialogFragment>()!!.requireView()
        val edit = view.findViewById<EditText>(R.id.nickname_edit_text)
        val next = view.findViewById<View>(R.id.continue_button)
        assertEquals("A", edit.text.toString())
        assertTrue(next.isEnabled)
        edit.setText("B")
        assertFalse(next.isEnabled)
        edit.setText("Annie")
        assertTrue(next.isEnabled)
        edit.setText("A")
        assertTrue(next.isEnabled)
        edit.setText("Annie")

        next.performClick()
        idleUntil { a.shown<EditNicknameDialogFragment>() == null }
        // Saving changes both the server's name and the row's text.
        assertEquals("Annie", ann.getString("name"))
        assertEquals("Annie", a.findViewById<TextView>(R.id.nicknameRow).text.toString())

        a.click(R.id.nicknameRow)
        a.shown<EditNicknameDialogFragment>()!!.requireView().findViewById<View>(R.id.cancel_button).performClick()
        idleUntil { a.shown<EditNicknameDialogFragment>() == null }
    }

    @Test
    fun logoutConfirmTracksAndLogsOut() {
        val a = open()
        a.click(R.id.logoutButton)
        a.shown<LogoutConfirmDialog>()!!.requireView().findViewById<View>(R.id.dialog_ok).performClick()
        idleUntil()
        assertTrue("event: Settings | click | Confirm logout | prefix" in SupercellId.sharedServices.analytics.events)
        assertNull(SupercellId.sharedServices.currentAccount)
        assertTrue(a.isFinishing)
    }

    @Test
    fun subscriptionsTabOpens() {
        val a = open()
        // Child 1 is the Subscriptions tab, and clicking it moves the pager to page 1.
        a.findViewById<ViewGroup>(R.id.toolbar_tabs).getChildAt(1).performClick()
        idleUntil()
        assertEquals(1, a.findViewById<ViewPager>(R.id.tab_pager).currentItem)
        val body = a.supportFragmentManager.findFragmentById(R.id.body)!!
        // single { isResumed } relies on only the shown page being resumed.
        val page = body.childFragmentManager.fragments.single { it.isResumed }
        assertTrue(page is SubscriptionsTab && page.view != null)
    }

    @Test
    fun storedProfileIsShownWithoutFetching() {
        setUpSdk()
        // A profile already in the store is shown as is: both switches come up off and no
        // profile.get is sent.
        SupercellId.sharedServices.profileHolder.profileStore.setProfile(IdProfile("scid-ann", "Ann", null, null, true, true))
        val a = launch(SettingsFragment.BackStackEntry())
        assertFalse(a.findViewById<Switch>(R.id.onlineStatusSwitch).isChecked)
        assertFalse(a.findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked)
        assertTrue(server.received("/api/social/v1/profile.get").isEmpty())
    }

    @Test
    fun hostLoginReplacesTheSavedTokenAndASwitchShowsTheNewAccountsProfile() {
        open()
        server.addProfile("scid-cy", "token-cy", "Cy")
        // There are two logins for scid-cy with different tokens. After setup runs again, the
        // account list has one scid-cy entry holding the later token, placed after Ann's entry and
        // Bob's empty one.
        SupercellId.loginWithAccount(IdAccount("scid-cy", "token-old", null, null, null))
        SupercellId.loginWithAccount(IdAccount("scid-cy", "token-cy", null, null, null))
        val a = launch(SettingsFragment.BackStackEntry())
        idleUntil { a.findViewById<TextView>(R.id.nicknameRow).text.toString() == "Cy" }
        SupercellId.setup(RuntimeEnvironment.getApplication(), server.url, SampleData.GAME, true)
        assertEquals(listOf("token-ann", "", "token-cy"), SupercellId.accounts.map { it.scidToken })
    }

    @Test
    fun anErrorKeyTheTextsLackShowsTheGenericDialog() {
        // The server knows no scid for token-gone, so the profile fetch fails with "unauthorized".
        // The texts have no entry for that key, so the generic dialog's texts appear.
        setUpSdk(accounts = listOf(IdAccount("scid-ann", "token-gone", null, null, null)))
        val a = launch(SettingsFragment.BackStackEntry())
        idleUntil { a.shown<Dialog>() != null }
        assertEquals(listOf("Something went wrong", "Please try again later.", "OK"), texts(a.shown<Dialog>()!!.requireView()))
    }

    @Test
    fun failedNicknameSaveShowsErrorAndKeepsDialog() {
        val a = open()
        server.failNext("/api/social/v1/profile.set", "generic")
        a.click(R.id.nicknameRow)
        val d = a.shown<EditNicknameDialogFragment>()!!
        d.requireView().findViewById<EditText>(R.id.nickname_edit_text).setText("Annie")
        d.requireView().findViewById<View>(R.id.continue_button).performClick()
        // The nickname dialog stays added next to the error dialog, and the row keeps the old
        // name.
        idleUntil { a.supportFragmentManager.fragments.count { it is Dialog } == 2 }
        assertTrue(d.isAdded)
        assertEquals("Ann", a.findViewById<TextView>(R.id.nicknameRow).text.toString())
    }
}
