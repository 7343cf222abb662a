/*
 * Dismisses the main activity hosting the fragment and does nothing when no main activity is
 * found.
 */
package com.sellerex.id.ui.scancode

import com.sellerex.id.ui.Dialog
import com.sellerex.id.ui.FragmentUtils

internal class DismissMainActivityAction(private val fragment: ScanCodeFragment) : (Dialog) -> Unit {
    override fun invoke(unused: Dialog) {
        FragmentUtils.getMainActivity(fragment)?.dismiss()
    }
}
