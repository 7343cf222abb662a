/*
 * Robolectric tests of the shared account selector, run at 640dp height so all rows fit. open
 * gives Ann this game with a nickname and levels plus another game, Bob this game only, and Cy a
 * bare profile. It then sets up the SDK with the given accounts and launches the selector.
 * rowsShown waits for five children (header, Ann, Bob, Cy, footer), which the tests read and tap.
 */
package com.sellerex.id.sharedaccountselector

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.Dialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.register.EnterEmailTabFragment
import com.sellerex.id.ui.register.RegisterParentFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.SampleData

@Config(qualifiers = "h640dp")
class SharedAccountSelectorTest : SdkTest() {

    /**
     * Cy has an email but an empty token.
     */
    private val cy = IdAccount("scid-cy", "", "cy@example.com", null, null)

    /** Ann: this game with nickname and levels, and another game; Bob: this game only; Cy: none. */
    private fun open(accounts: List<IdAccount> = SampleData.accounts + cy): MainActivity {
        server.profiles.getValue("scid-ann").put("connectedSystems", JSONArray()
            .put(JSONObject().put("game", "laser").put("nickname", "AnnL").put("levelInfo", JSONArray(listOf("12", "3400"))))
            .put(JSONObject().put("game", "magic")))
        server.profiles.getValue("scid-bob").put("connectedSystems", JSONArray().put(JSONObject().put("game", "laser")))
        server.addProfile("scid-cy")
        setUpSdk(accounts = accounts)
        return launch(SharedAccountSelectorFragment.BackStackEntry())
    }

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.profileList)

    private fun MainActivity.rowsShown(): RecyclerView {
        idleUntil { list().childCount == 5 }
        return list()
    }

    private fun MainActivity.dialogTexts(): List<String> {
        idleUntil { supportFragmentManager.fragments.any { it is Dialog } }
        return texts(supportFragmentManager.fragments.filterIsInstance<Dialog>().single().requireView())
    }

    @Test
    fun listShowsHeaderOneRowPerProfileAndFooter() {
        val list = open().rowsShown()
        // Exactly two list requests are expected, both in FULL format.
        assertEquals(listOf("FULL", "FULL"), server.received("/api/social/v1/profiles.list").map { it.fields["format"] })
        assertEquals(0, list.getChildAt(0).let { texts(it).size })
        // Ann's row gives her name, her game nickname and a level line built from levelInfo. Bob
        // has no name, so his row shows his number grouped with spaces. Cy's row shows the email.
        assertEquals(listOf("Ann", "AnnL", "Level 12, 3400 trophies", "155 512 345 67", "Connected",
            "cy@example.com", "Use another account"), texts(list).map { it.trim() })
        val ann = list.getChildAt(1)
        val icon = ann.findViewById<ImageView>(R.id.gameIconView)
        // This game's icon goes in gameIconView, so the extra icons list holds only the other
        // game.
        assertEquals("AppIcon_laser.png", icon.tag)
        assertNotNull(icon.drawable)
        val others = ann.findViewById<LinearLayout>(R.id.gameIcons)
        assertEquals(listOf("AppIcon_magic.png"), (0 until others.childCount).map { others.getChildAt(it).tag })
        // Bob has only this game, so he gets no extra icons. Cy has no game, so the main icon is
        // gone.
        assertEquals(0, list.getChildAt(2).findViewById<LinearLayout>(R.id.gameIcons).childCount)
        assertEquals(View.GONE, list.getChildAt(3).findViewById<View>(R.id.gameIconView).visibility)
    }

    @Test
    fun noTokenOrFailedFetchShowsErrorDialog() {
        // With only Bob and Cy, neither holding a token, no list request is sent and the generic
        // error shows.
        assertEquals("Something went wrong", open(listOf(SampleData.accounts[1], cy)).dialogTexts().first())
        assertTrue(server.received("/api/social/v1/profiles.list").isEmpty())

        SupercellId.loginWithAccount(SampleData.accounts[0])
        // social_feature_disabled shows as "Not available", and the request carried Ann's token.
        server.failNext("/api/social/v1/profiles.list", "social_feature_disabled")
        val activity = launch(SharedAccountSelectorFragment.BackStackEntry())
        assertEquals("Not available", activity.dialogTexts().first())
        assertEquals("token-ann", server.received("/api/social/v1/profiles.list").first().token)
    }

    @Test
    fun tappingRowLogsInWithThatAccountAndCloses() {
        val activity = open()
        // Child 2 is Bob's row; tapping it makes his account current and closes the activity.
        activity.rowsShown().getChildAt(2).findViewById<View>(R.id.profileAccountView).performClick()
        assertEquals(SampleData.accounts[1], SupercellId.sharedServices.currentAccount)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun footerOpensLoginWhichLeadsToRegisterEmailPage() {
        val activity = open()
        // Child 4 is the footer. It leads to authentication, and from there to the email register
        // tab.
        activity.rowsShown().getChildAt(4).findViewById<View>(R.id.authentication).performClick()
        idleUntil()
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.body) is AuthenticationFragment)
        activity.findViewById<View>(R.id.register_button).performClick()
        idleUntil()
        val register = fragments.findFragmentById(R.id.body) as RegisterParentFragment
        assertTrue(register.childFragmentManager.fragments.any { it is EnterEmailTabFragment })
    }

    @Test
    fun footerIsPaddedToTheListsBottomWithItsLinkInsideItsRow() {
        val list = open().rowsShown()
        idleUntil()
        val footer = list.getChildAt(4)
        assertTrue(footer.paddingTop > 0)
        // The footer's bottom meets the list's content bottom (list height less its bottom
        // padding), and its link ends inside the row.
        assertEquals(list.height - list.paddingBottom, footer.bottom)
        assertTrue(footer.findViewById<View>(R.id.authentication).bottom <= footer.height)
    }

    @Test
    fun landscapeUsesAuthenticationHead() {
        val head = { a: MainActivity -> a.supportFragmentManager.findFragmentById(R.id.head) }
        assertTrue(head(open()) is SharedAccountSelectorFragment.HeadFragment)
        // "+land" adds landscape to the current qualifiers, which switches the head fragment.
        RuntimeEnvironment.setQualifiers("+land")
        assertTrue(head(launch(SharedAccountSelectorFragment.BackStackEntry())) is AuthenticationFragment.HeadFragment)
    }
}
