/*
 * Formats a bound text value by appending two spaces and, when the view has a context, setting an
 * ImageSpan from ImageEffects.loadBitmap over only the last space. For example, "Add" becomes
 * length 5 with the image at index 4, leaving one plain space as a gap.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView
import com.sellerex.id.util.ImageEffects

internal object ValueSpanFormatter: (TextView, String) -> CharSequence {
    override fun invoke(view: TextView, value: String): CharSequence {
        val builder = SpannableStringBuilder()
                .append(value)
                .append("  ")
        view.context?.let {
            val bitmap = ImageEffects.loadBitmap(it)
            builder.setSpan(ImageSpan(it, bitmap), builder.length - 1, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
