/*
 * Reads the system-wide display metrics, not those of a particular context.
 */
package com.sellerex.id.util

import android.content.res.Resources

internal object Density {
    /** Pixels per dp on this screen. */
    val scale: Float get() = Resources.getSystem().displayMetrics.density
}
