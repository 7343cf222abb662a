/*
 * Tests the saved-logins selector against the sample accounts the test server holds. open waits
 * until a given text is listed, since profiles arrive asynchronously, and returns the activity
 * with a function that reads the list's current texts; inRow finds a view in the row holding a
 * text, and confirm presses OK on the confirm dialog after checking its heading. With social off,
 * rows show the contact detail and player id; with it on, profiles are fetched in SYSTEM_PROGRESS
 * format and show nickname and levels, and rows that can't be fetched show a formatted scid.
 */
package com.sellerex.id.profileselector

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.SampleData

class ProfileSelectorTest : SdkTest() {
    private val ann = SampleData.accounts[0]
    private val bob = SampleData.accounts[1]
    private val profilesList = "/api/social/v1/profiles.list"

    private fun list(a: MainActivity) = a.findViewById<RecyclerView>(R.id.profileList)

    /** Opens the screen and waits until its list shows [first]; gives the list's texts too. */
    private fun open(first: String): Pair<MainActivity, () -> List<String>> {
        val a = launch(ProfileSelectorFragment.BackStackEntry())
        val shown = { texts(list(a)) }
        idleUntil { first in shown() }
        return a to shown
    }

    /** The view [id] in the row whose texts hold [text]. */
    private fun <V : View> inRow(a: MainActivity, text: String, id: Int): V = list(a).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.first { text in texts(it) }.findViewById(id)
    }

    /** Clicks OK on the open confirm dialog, after checking its heading. */
    private fun confirm(a: MainActivity, heading: String) {
        idleUntil { a.supportFragmentManager.fragments.any { it is ConfirmDialog } }
        val view = a.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single().requireView()
        assertEquals(heading, view.findViewById<TextView>(R.id.dialog_title).text.toString())
        view.findViewById<View>(R.id.dialog_ok).performClick()
    }

    private fun color(a: MainActivity, text: String) = inRow<TextView>(a, text, R.id.profileName).currentTextColor

    @Test
    fun socialOffShowsEmailOrPhoneWithPlayerIdAndTheFooterOfShouldShowProfiles() {
        setUpSdk(social = false)
        val (a, shown) = open("ann@example.com")
        assertEquals(listOf("ann@example.com", "LA-100", "155 512 345 67", "Log in with another ID"), shown())
        assertTrue(a.findViewById<View>(R.id.loginWithAnotherIdButton) != null)

        SupercellId.loginWithAccount(bob) // a token is saved, but the current account has none
        val b = open("ann@example.com").first
        // With a token saved but none for the current account, the footer is the authentication
        // view and the button is gone.
        assertTrue(b.findViewById<View>(R.id.authentication) != null && b.findViewById<View>(R.id.loginWithAnotherIdButton) == null)
    }

    @Test
    fun socialOnShowsTheStandInsSystemProgressProfiles() {
        // Gives the first profile a system with nickname Annie and levels [12, 5] before setup,
        // shown as level 12 and 5 trophies.
        server.profiles["scid-ann"]!!.getJSONArray("connectedSystems")
            .put(JSONObject().put("game", "laser").put("nickname", "Annie").put("levels", JSONArray(listOf(12, 5))))
        setUpSdk()
        val (a, shown) = open("Ann")
        assertEquals(listOf("Ann", "Annie", "Level 12, 5 trophies", "SCI D-B OB", "Log in with another ID"), shown())
        // A row with a fetched name uses black text; the row showing only a formatted scid uses
        // grey.
        assertEquals(0xFF000000.toInt(), color(a, "Ann"))
        assertEquals(0xFF666666.toInt(), color(a, "SCI D-B OB"))
        val icon = inRow<ImageView>(a, "Ann", R.id.gameIconView)
        // The icon's tag holds the file it was loaded from, AppIcon_ followed by the game name.
        assertEquals("AppIcon_laser.png", icon.tag)
        assertNotNull(icon.drawable)
        assertEquals("SYSTEM_PROGRESS", server.received(profilesList).single().fields["format"])
    }

    @Test
    fun aRowRecycledFromOneWithoutLevelsShowsTheLevelsOfItsNewProfile() {
        // Twenty accounts make the list scroll, and only even-indexed ones get levels, so recycled
        // rows switch between having and lacking them.
        val accounts = (1..20).map { IdAccount("scid-p$it", "token-p$it", null, null, null) }
        accounts.forEachIndexed { i, account ->
            val systems = server.addProfile(account.supercellId, account.scidToken, "P$i").getJSONArray("connectedSystems")
            if (i % 2 == 0) systems.put(JSONObject().put("game", "laser").put("nickname", "N$i").put("levels", JSONArray(listOf(i, 1))))
        }
        setUpSdk(accounts = accounts)
        val (a, shown) = open("N0")
        // After a long scroll rows are recycled; each nickname Nn must be followed by its own
        // level n, not text left over from the row's previous profile.
        list(a).scrollBy(0, 100_000)
        idleUntil()
        val nicknames = shown().filter { it.matches(Regex("N\\d+")) }
        assertTrue(nicknames.isNotEmpty())
        nicknames.forEach { assertEquals("Level ${it.drop(1)}, 1 trophies", shown()[shown().indexOf(it) + 1]) }
    }

    @Test
    fun withNoTokenTheRowsComeAtOnceWithoutNames() {
        // The current account's token is empty, so no profiles.list request is sent and both rows
        // appear at once with formatted scids only.
        setUpSdk(accounts = listOf(IdAccount("scid-ann", "", null, null, "LA-100"), bob))
        val (a, shown) = open("SCI D-B OB")
        assertEquals(listOf("SCI D-A NN", "LA-100", "SCI D-B OB", "Log in with another ID"), shown())
        assertEquals(0xFF666666.toInt(), color(a, "SCI D-A NN"))
        assertTrue(server.received(profilesList).isEmpty())
    }

    @Test
    fun tappingARowAndConfirmingLogsInWithThatAccount() {
        setUpSdk()
        val a = open("Ann").first
        inRow<View>(a, "SCI D-B OB", R.id.profileAccountView).performClick()
        confirm(a, "Log in?")
        idleUntil { SupercellId.sharedServices.currentAccount == bob }
    }

    @Test
    fun deletingARowAndConfirmingRemovesIt() {
        setUpSdk(social = false)
        val (a, shown) = open("ann@example.com")
        // The v1 delete button forgets the login after confirmation; setting up again with no
        // seeded accounts shows the removal was stored.
        inRow<View>(a, "155 512 345 67", R.id.deleteAccountButtonV1).performClick()
        confirm(a, "Forget this login?")
        idleUntil { "155 512 345 67" !in shown() }
        assertEquals(listOf("ann@example.com", "LA-100", "Log in with another ID"), shown())
        setUpSdk(social = false, accounts = emptyList())
        assertEquals(listOf("ann@example.com", "LA-100", "Log in with another ID"), open("ann@example.com").second())
    }

    @Test
    fun eitherFooterOpensTheLoginScreen() {
        setUpSdk(social = false)
        // loginWithAccount between rounds leaves the current account without a token, which makes
        // the second round show the authentication footer.
        listOf(R.id.loginWithAnotherIdButton, R.id.authentication).forEach { footer ->
            val a = open("ann@example.com").first
            a.findViewById<View>(footer).performClick()
            idleUntil { a.currentEntry is AuthenticationFragment.BackStackEntry }
            SupercellId.loginWithAccount(bob)
        }
    }
}
