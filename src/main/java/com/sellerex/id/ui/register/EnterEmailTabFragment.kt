/*
 * Runs the first registration step, where the user enters an email address and types it again to
 * confirm it, then sends it to be registered. updateValidation runs once when the view is set up
 * and again on every edit to either field. Each run stores the trimmed email and the two result
 * flags in fields, shows or hides the check icons, and sets both the parent's canContinue and the
 * OK button's disabled state. submitEmail reads only those stored fields, so it depends on
 * updateValidation having run after the last edit. The fragment adds itself as a dialog listener
 * in onViewCreated and removes itself in onDestroyView.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.addTextChangedListener
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.animation.Interpolators
import com.sellerex.id.ui.Dialog
import com.sellerex.id.ui.DialogListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.EmailValidation
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.request
import kotlinx.android.synthetic.main.fragment_register_enter_email_tab_page.*
import java.lang.ref.WeakReference

internal class EnterEmailTabFragment : RegisterTabFragment(), DialogListener {

    /**
     * These three fields are written only at the end of updateValidation and are read by
     * submitEmail, so they always hold the result of the latest validation.
     */
    private var email: String = ""
    private var emailValid: Boolean = false
    private var confirmMatches: Boolean = false

    override fun getRegisterFlowFragment(): RegisterFlowFragment? {
        return findRegisterParent()?.registerFlowFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_enter_email_tab_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getMainActivity()?.addDialogListener(this)
        emailEditText.setText(initialEmail)
        // The text listeners are attached only after this line, so setText above does not reach
        // updateValidation and it has to be called once by hand.
        updateValidation()
        emailEditText.addTextChangedListener { updateValidation() }
        // The lambda ignores whether focus was gained or lost, so either event makes the layout
        // visible, and nothing in this class hides it again.
        emailEditText.setOnFocusChangeListener { _, _ -> emailFocusChange(emailEditOuterLayout) }
        confirmEditText.setOnFocusChangeListener { _, _ -> emailFocusChange(confirmEditOuterLayout) }
        confirmEditText.addTextChangedListener { updateValidation() }
        acceptMarketingCheckBox.setChecked(isMarketingAccepted())
        // Tapping anywhere on the row toggles the checkbox and passes the value of toggle() to the
        // parent fragment.
        acceptMarketingCheckBoxRow.setOnClickListener { findRegisterParent()?.setMarketingAccepted(acceptMarketingCheckBox.toggle()) }
        cancelButton.setOnClickListener { getMainActivity()?.goBack() }
        okButton.setOnClickListener { submitEmail() }

        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.linksClickable = true

        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true

        // The callbacks hold only weak references, so registering them with the shared URL
        // provider does not by itself keep this fragment reachable.
        SupercellId.sharedServices.urlProvider.register("register_terms_url", TermsUrlCallback(WeakReference(this)))
        SupercellId.sharedServices.urlProvider.register("register_privacy_url", PrivacyUrlCallback(WeakReference(this)))
    }

    private fun emailFocusChange(errorLayout: View) {
        errorLayout.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.removeDialogListener(this)
    }

    override fun isCurrentPageVisible(): Boolean {
        val parent = findRegisterParent()
        // The page counts as visible only when the base check passes, a RegisterParentFragment
        // parent exists, and that parent's userVisibleHint is true.
        return super.isCurrentPageVisible() && parent != null && parent.userVisibleHint
    }

    override fun trackProgress() {
        SupercellId.sharedServices.analytics.trackEvent("Register Progress Step 1 - Email")
    }

    private fun findRegisterParent(): RegisterParentFragment? {
        return parentFragment as? RegisterParentFragment
    }

    private fun updateValidation() {
        val email = emailEditText.text.toString().trim()
        val confirm = confirmEditText.text.toString().trim()
        val emailValid = EmailValidation.isValid(email)
        // The pop-in runs only when the icon changes from GONE to valid: its scale is reset to 0
        // and then animated to 1. An icon that is already visible keeps its scale, so further
        // edits do not replay the animation.
        val emailValidVisible = validImageView.visibility == View.GONE && emailValid
        validImageView.scaleX = if (emailValidVisible) 0f else validImageView.scaleX
        validImageView.scaleY = if (emailValidVisible) 0f else validImageView.scaleY
        if (emailValidVisible) {
            validImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setInterpolator(Interpolators.overshoot())
                .start()
        }
        validImageView.visibility = if (emailValid) View.VISIBLE else View.GONE

        val confirmMatches = confirm == email
        // The confirm icon needs both a valid email and a match, so two identical invalid entries
        // still leave it hidden.
        val confirmValidVisible = confirmValidImageView.visibility == View.GONE && emailValid && confirmMatches
        confirmValidImageView.scaleX = if (confirmValidVisible) 0f else confirmValidImageView.scaleX
        confirmValidImageView.scaleY = if (confirmValidVisible) 0f else confirmValidImageView.scaleY
        if (confirmValidVisible) {
            confirmValidImageView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setInterpolator(Interpolators.overshoot())
                .start()
        }
        confirmValidImageView.visibility = if (emailValid && confirmMatches) View.VISIBLE else View.GONE

        // The parent's continue flag and the OK button follow the same condition that controls the
        // confirm icon.
        findRegisterParent()?.canContinue = emailValid && confirmMatches
        ViewUtils.setDisabled(okButton, !(emailValid && confirmMatches))

        this.emailValid = emailValid
        this.confirmMatches = confirmMatches
        this.email = email
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its dialog and stops.
     * For example, an empty email with confirm "x" shows missing_required_data, not the mismatch
     * dialog.
     */
    private fun submitEmail() {
        val email = email

        if (email.isEmpty()) {
            getMainActivity()?.showDialog("missing_required_data")
            return
        }

        if (!confirmMatches) {
            getMainActivity()?.showDialog("email_addresses_do_not_match")
            return
        }

        if (!emailValid) {
            getMainActivity()?.showDialog("invalid_email_address")
            return
        }

        val acceptsMarketing = acceptMarketingCheckBox.isChecked
        // The request is tagged with this fragment. On success, SubmitCallback receives the
        // submitted email and marketing choice.
        SupercellId.sharedServices.requestProducer
            .registerEmail(email, null, acceptsMarketing)
            .request(
                tag = this,
                onResultListener = SubmitCallback(email, acceptsMarketing),
                onFailureListener = IgnoreResultCallback)
    }

    /**
     * Called through DialogListener. It turns both buttons on directly, without running
     * updateValidation again.
     */
    override fun enableButtons(dialog: Dialog) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
