/*
 * Hands out platform interpolators with default parameters, one new instance per call.
 */
package com.sellerex.id.animation

import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

internal object Interpolators {
    fun overshoot(): Interpolator = OvershootInterpolator()

    fun decelerate(): Interpolator = DecelerateInterpolator()
}
