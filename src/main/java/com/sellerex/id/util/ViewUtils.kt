/*
 * View helpers for enabling buttons and for deferring work until a view has been laid out.
 */
package com.sellerex.id.util

import android.view.View

internal object ViewUtils {

    /** Enables or disables [button], dimming it while disabled. */
    fun setButtonEnabled(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        button.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * Inverse form of setButtonEnabled, for callers that hold a disabled flag.
     */
    fun setDisabled(button: View, disabled: Boolean) = setButtonEnabled(button, !disabled)

    /**
     * Runs [action] once [view] is laid out: now if it already is and no layout is pending, else
     * after the layout pass, so that a relayout the action requests takes effect.
     */
    fun afterLayout(view: View, action: () -> Unit) {
        if (view.isLaidOut && !view.isLayoutRequested) return action()
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself first, so the action runs once even if layout
                // happens again.
                v.removeOnLayoutChangeListener(this)
                // Posting defers the action past the current layout pass instead of running it
                // inside the pass.
                v.post(action)
            }
        })
    }
}
