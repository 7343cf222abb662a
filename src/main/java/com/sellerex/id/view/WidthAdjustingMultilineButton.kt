/*
 * Shrinks a wrapped button to fit its text. After the normal measure, it takes the widest laid-out
 * line plus the compound padding.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import kotlin.math.ceil

/** A button that, when its text wraps, narrows to its widest line instead of keeping the full width. */
class WidthAdjustingMultilineButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val lines = layout ?: return
        // Single-line text already fits, and an EXACTLY width must be honoured.
        if (lines.lineCount < 2 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) return
        val widest = (0 until lines.lineCount).maxOf { lines.getLineWidth(it) }
        val width = ceil(widest).toInt() + compoundPaddingLeft + compoundPaddingRight
        // The width only ever narrows. Lines of 180.4 and 150 px with 16 px padding on each side
        // give 181 + 32 = 213, used only if that is below the measured width.
        if (width < measuredWidth) setMeasuredDimension(width, measuredHeight)
    }
}
