package com.sellerex.id.ui

import com.sellerex.id.util.Density

/** Sizes of MainActivity's panes on tablets. */
object ScreenMetrics {

    /** Width of the primary (left) pane: 320dp. */
    fun getPrimaryPaneWidth(): Float = 320 * Density.scale
}
