package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The pager the settings tabs page through: the library's ViewPager, inflated from layouts.
 */
class FlowPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
