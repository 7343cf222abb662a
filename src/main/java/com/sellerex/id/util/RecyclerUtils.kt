/*
 * Gives callers a single call for an animated RecyclerView scroll.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.RecyclerView

internal object RecyclerUtils {
    /** Scrolls [recyclerView] smoothly until the item at [position] is visible. */
    fun scrollToPosition(recyclerView: RecyclerView, position: Int) = recyclerView.smoothScrollToPosition(position)
}
