/*
 * Holds the email registered so far and shows it in the flow's email step line. The line is
 * redrawn when the view is created and whenever the email changes.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.bindings.Texts

/** The register flow's state, shown as its email step: the registered email, once there is one. */
internal class RegisterFlowFragment : BaseFragment() {

    var email: String? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_flow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showEmailStep()
    }

    /** Keeps [email] as registered and marks the email step done. */
    fun setEmailRegistered(email: String) {
        this.email = email
        // If this is called before the view exists, it only stores the email, and onViewCreated
        // draws it later.
        showEmailStep()
    }

    private fun showEmailStep() {
        val stepView = view?.findViewById<TextView>(R.id.emailStepTextView) ?: return
        // With an email, the done text gets it under the key "email". Before registration the
        // plain step text shows.
        stepView.text = email?.let { Texts.get("register_step_email_done", mapOf("email" to it)) } ?: Texts.get("register_step_email")
    }
}
