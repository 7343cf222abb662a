/*
 * Converts fixed dp heights to pixels; at scale 2, 56dp becomes 112.
 */
package com.sellerex.id.ui

import com.sellerex.id.util.Density

/** Heights of the navigation bar, in pixels. */
object NavigationBarSizes {

    fun portraitHeight(): Float = 56 * Density.scale

    fun landscapeHeight(): Float = 48 * Density.scale
}
