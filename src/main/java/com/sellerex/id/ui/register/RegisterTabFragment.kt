/*
 * Shared base of the register pages. It gives each page the flow's email and the parent's
 * marketing choice, and it tracks progress on every resume while the page is visible. Subclasses
 * decide how the flow fragment is found.
 */
package com.sellerex.id.ui.register

import com.sellerex.id.ui.BaseFragment
import org.json.JSONObject

/**
 * Base of the register pages: each sits in a RegisterParentFragment and reaches the flow's state
 * through [getRegisterFlowFragment].
 */
internal abstract class RegisterTabFragment : BaseFragment() {

    /** The email the page starts with: the one the flow has registered, else empty. */
    val initialEmail: String
        get() = getRegisterFlowFragment()?.email.orEmpty()

    abstract fun getRegisterFlowFragment(): RegisterFlowFragment?

    /** The parent's marketing choice. */
    fun isMarketingAccepted(): Boolean = (parentFragment as? RegisterParentFragment)?.isMarketingAccepted() ?: false

    open fun isCurrentPageVisible(): Boolean = isResumed && !isHidden

    /** Tracks that the user reached this page. */
    open fun trackProgress() {}

    override fun onResume() {
        super.onResume()
        // A hidden page stays resumed along with its parent, so the visibility check keeps it from
        // being counted.
        if (isCurrentPageVisible()) trackProgress()
    }

    /** Register request result: the flow keeps [email] and marks the email step done. */
    inner class SubmitCallback(val email: String, val acceptsMarketing: Boolean) : (JSONObject) -> Unit {
        override fun invoke(data: JSONObject) {
            // As an inner class it uses the outer page's flow lookup. When no flow fragment is
            // found, the result is dropped.
            getRegisterFlowFragment()?.setEmailRegistered(email)
        }
    }
}
