/*
 * After layout, if the navigation fragment is still added, waits 300 ms and then animates the back
 * button to the given horizontal scale and to full vertical scale.
 */
package com.sellerex.id.ui.scancode

import android.view.View
import com.sellerex.id.animation.Interpolators

internal class BackButtonAnimationAction(
    private val backButton: View,
    private val scale: Float,
    private val fragment: ScanCodeFragment.NavigationFragment
) : () -> Unit {

    override fun invoke() {
        if (fragment.isAdded) {
            backButton.animate()
                .scaleX(scale)
                .scaleY(1f)
                .setStartDelay(300L)
                .setDuration(300L)
                .setInterpolator(Interpolators.decelerate())
                .start()
        }
    }
}
