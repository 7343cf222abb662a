/*
 * Styles a TextView as a heading with an icon on each side. The text is set at once; the two icons
 * load one after the other and are applied together, sized to one text line.
 */
package com.sellerex.id.util

import android.view.View
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.bindings.setTextKeyWithMap

internal object TabStyles {
    /** Makes the heading [view] show the text of [key] between the icons [startIcon] and [endIcon] (asset names). */
    fun apply(view: View?, key: String, startIcon: String, endIcon: String) {
        val heading = view as? TextView ?: return
        heading.setTextKeyWithMap(key, emptyMap())
        // The icon size is one line height: 48 px lines give 48 px square icons with 24 px
        // padding.
        val size = heading.lineHeight
        val loader = SupercellId.sharedServices.imageLoader
        loader.load(startIcon) { start, _ ->
            loader.load(endIcon) { end, _ ->
                start?.setBounds(0, 0, size, size)
                end?.setBounds(0, 0, size, size)
                // Runs only after both loads have answered; a null icon just leaves that side
                // empty.
                heading.setCompoundDrawablesRelative(start, null, end, null)
                heading.compoundDrawablePadding = size / 2
            }
        }
    }
}

internal fun View?.setHeadingWithIcons(key: String, startIcon: String, endIcon: String) =
    TabStyles.apply(this, key, startIcon, endIcon)
