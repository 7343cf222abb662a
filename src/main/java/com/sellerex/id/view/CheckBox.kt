/*
 * Exposes the checked state and toggling of an inner platform check box, the only child of this
 * frame.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A check box whose toggle() returns the new state. It wraps a platform check box (whose toggle()
 * returns nothing) that leaves clicks to the views around it.
 */
class CheckBox(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val box = android.widget.CheckBox(context).also {
        it.isClickable = false
        addView(it)
    }

    val isChecked: Boolean get() = box.isChecked

    fun setChecked(checked: Boolean) {
        // Sets the state directly, without going through toggle.
        box.isChecked = checked
    }

    fun toggle(): Boolean {
        box.toggle()
        // The state is read back after toggling, so an unchecked box returns true.
        return box.isChecked
    }
}
