/*
 * Receives the terms URL and turns the whole terms text of the email page into a single link to
 * it.
 */
package com.sellerex.id.ui.register

import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import androidx.fragment.app.Fragment
import com.sellerex.id.ui.bindings.Texts
import kotlinx.android.synthetic.main.fragment_register_enter_email_tab_page.termsTextView
import java.lang.ref.WeakReference

/** Makes the page's terms text a link to the terms URL, while the page's view lives. */
internal class TermsUrlCallback(private val fragment: WeakReference<Fragment>) : (String) -> Unit {
    override fun invoke(url: String) {
        // The page is held weakly. It is skipped once collected or when its view is gone, because
        // the synthetic view lookup needs a live view.
        val page = fragment.get()?.takeIf { it.view != null } ?: return
        page.termsTextView.text = SpannableString(Texts.get("register_terms")).apply {
            setSpan(URLSpan(url), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
