/*
 * Tests the email page of registration, a child of RegisterParentFragment, reading its views
 * through synthetic properties. page waits until the child page has a view; okDialog taps OK,
 * closes whichever dialog appears, and returns its title key. The tests cover the check marks and
 * OK enabling, the marketing toggle shared with the parent, the terms and privacy links, the order
 * of validation before any request, a failed then successful register.email call, and cancelling
 * back to the login screen.
 */
package com.sellerex.id.register

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.ui.Dialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.register.EnterEmailTabFragment
import com.sellerex.id.ui.register.RegisterParentFragment
import kotlinx.android.synthetic.main.fragment_register_enter_email_tab_page.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RegisterTest : SdkTest() {
    private val path = "/api/account/v1/register.email"
    private lateinit var activity: MainActivity

    private fun open(): EnterEmailTabFragment {
        setUpSdk()
        activity = launch(RegisterParentFragment.BackStackEntry())
        return page()
    }

    private fun page(): EnterEmailTabFragment {
        var page: EnterEmailTabFragment? = null
        idleUntil {
            // The page sits in the parent's child manager; as? lets the wait continue while either
            // fragment is still attaching.
            val parent = activity.supportFragmentManager.findFragmentById(R.id.body) as? RegisterParentFragment
            page = parent?.childFragmentManager?.findFragmentById(R.id.registerPageContainer) as? EnterEmailTabFragment
            page?.view != null
        }
        return page!!
    }

    private fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<Dialog>().firstOrNull()

    /** Taps OK, closes the dialog that shows with its own button; the dialog's key. */
    private fun okDialog(page: EnterEmailTabFragment): String? {
        page.okButton.performClick()
        idleUntil { dialog() != null }
        val shown = dialog()!!
        shown.requireView().findViewById<View>(R.id.dialog_ok).performClick()
        idleUntil { dialog() == null }
        // Titles are heading keys; removing the _heading suffix gives the error key the tests
        // compare.
        return shown.requireArguments().getString(Dialog.ARG_TITLE)?.removeSuffix("_heading")
    }

    private fun type(page: EnterEmailTabFragment, email: String, confirm: String) {
        page.emailEditText.setText(email)
        page.confirmEditText.setText(confirm)
    }

    @Test
    fun checkMarksAndOkFollowTheTypedEmails() {
        val page = open()
        val parent = page.parentFragment as RegisterParentFragment
        type(page, "ann@example", "ann@example")
        // Without a top-level domain neither address counts as valid, so no check marks show.
        assertEquals(listOf(View.GONE, View.GONE), listOf(page.validImageView.visibility, page.confirmValidImageView.visibility))
        assertFalse(page.okButton.isEnabled)
        page.emailEditText.setText("ann@example.com")
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(page.validImageView.visibility, page.confirmValidImageView.visibility))
        assertFalse(page.okButton.isEnabled || parent.canContinue)
        // Spaces around the confirmation are ignored, but a case difference counts as a mismatch
        // and hides its check mark.
        page.confirmEditText.setText(" ann@example.com ")
        assertEquals(View.VISIBLE, page.confirmValidImageView.visibility)
        assertTrue(page.okButton.isEnabled && parent.canContinue)
        page.confirmEditText.setText("Ann@example.com")
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(page.validImageView.visibility, page.confirmValidImageView.visibility))
        assertFalse(page.okButton.isEnabled)
    }

    @Test
    fun marketingRowTogglesTheBoxAndTheParentsFlag() {
        val page = open()
        val parent = page.parentFragment as RegisterParentFragment
        page.acceptMarketingCheckBoxRow.performClick()
        assertTrue(page.acceptMarketingCheckBox.isChecked && parent.isMarketingAccepted())
        page.acceptMarketingCheckBoxRow.performClick()
        assertFalse(page.acceptMarketingCheckBox.isChecked || parent.isMarketingAccepted())
    }

    @Test
    fun termsAndPrivacyTextsLinkToTheConfiguredUrls() {
        val page = open()
        fun link(view: TextView) = (view.text as? Spanned)?.let { it.getSpans(0, it.length, URLSpan::class.java).singleOrNull()?.url }
        idleUntil { link(page.termsTextView) != null && link(page.privacyTextView) != null }
        assertEquals("https://example.com/terms", link(page.termsTextView))
        assertEquals("https://example.com/privacy", link(page.privacyTextView))
        assertEquals(listOf("Terms of Service", "Privacy Policy"), listOf(page.termsTextView.text.toString(), page.privacyTextView.text.toString()))
    }

    @Test
    fun okWithABadEmailShowsTheDialogOfTheFirstProblem() {
        val page = open()
        // Empty fields fail first, then a mismatch, then a bad format; none of these sends a
        // request.
        assertEquals("missing_required_data", okDialog(page))
        type(page, "ann@example.com", "bob@example.com")
        assertEquals("email_addresses_do_not_match", okDialog(page))
        type(page, "ann@example", "ann@example")
        assertEquals("invalid_email_address", okDialog(page))
        assertTrue(server.received(path).isEmpty())
    }

    @Test
    fun okRegistersTheEmailAndTheFlowKeepsIt() {
        val page = open()
        val flow = page.getRegisterFlowFragment()!!
        type(page, "new@example.com", "new@example.com")
        page.acceptMarketingCheckBoxRow.performClick()
        val before = texts(activity.window.decorView)
        // The first request fails with a generic error; the page then shows no dialog, leaves the
        // email unset and its texts unchanged.
        server.failNext(path, "generic")
        page.okButton.performClick()
        idleUntil { server.received(path).size == 1 }
        // Several idle passes give a late dialog or text change time to appear.
        repeat(5) { idleUntil() }
        assertNull(flow.email)
        assertNull(dialog())
        assertEquals(before, texts(activity.window.decorView))

        page.okButton.performClick()
        idleUntil { flow.email != null }
        assertEquals("new@example.com", flow.email)
        // The earlier marketing tap reaches the server as acceptsMarketing true.
        assertEquals("true", server.registrations["new@example.com"]?.get("acceptsMarketing"))
        assertTrue("Email registered: new@example.com" in texts(activity.window.decorView))
    }

    @Test
    fun dialogClosingEnablesButtonsAndCancelGoesBackToLogin() {
        setUpSdk()
        activity = launch(AuthenticationFragment.BackStackEntry())
        // Reaching registration from the login screen puts that screen on the back stack, so
        // cancel returns to it.
        activity.findViewById<View>(R.id.register_button).performClick()
        val page = page()
        assertFalse(page.okButton.isEnabled)
        // performClick runs the listener even while OK is disabled; after the dialog closes, OK
        // and cancel are both enabled.
        okDialog(page)
        assertTrue(page.okButton.isEnabled && page.cancelButton.isEnabled)
        page.cancelButton.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.body) is AuthenticationFragment }
        assertTrue(activity.currentEntry is AuthenticationFragment.BackStackEntry)
    }
}
