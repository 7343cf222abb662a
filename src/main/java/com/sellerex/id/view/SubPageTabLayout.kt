/*
 * Builds a row of equal-width text tabs and keeps their opacity in step with a ViewPager.
 * setupWithPager makes one tab per page and listens for page changes. setTabs rebuilds the row,
 * and select dims every tab but the current one.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.ui.bindings.setTextKeyWithMap
import com.sellerex.id.util.TabPagerAdapter

/** A row of text tabs, one per page of a pager; the selected tab is drawn fully opaque. */
class SubPageTabLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** The text key of the tab for each page position. */
    var getTitleKey: ((Int) -> String)? = null

    /**
     * One tab per page of [pager]'s TabPagerAdapter; a tap goes to the adapter's click handler. The
     * tabs are made once: no caller asks for [autoRefresh] (re-making them when the adapter changes).
     */
    fun setupWithPager(pager: ViewPager, autoRefresh: Boolean) {
        // Requires the pager's adapter to be a TabPagerAdapter; otherwise the cast throws.
        val adapter = pager.adapter as TabPagerAdapter
        // Titles come from this view's getTitleKey, not from the adapter's getTitleKey.
        setTabs(List(adapter.count) { getTitleKey?.invoke(it) ?: "" }, adapter.clickHandler)
        // Marks the current page at once, since the listener reports only later changes.
        select(pager.currentItem)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    internal fun setTabs(keys: List<String>, onClick: (Int) -> Unit = {}) {
        // Old tabs are removed first, so repeated calls replace the row instead of appending to
        // it.
        removeAllViews()
        keys.forEachIndexed { position, key ->
            val tab = TextView(context).apply {
                setTextKeyWithMap(key, emptyMap())
                gravity = Gravity.CENTER
                // 12 dp converted to pixels, which is 36 px at density 3.
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                setOnClickListener { onClick(position) }
            }
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).alpha = if (i == position) 1f else 0.5f
        }
    }
}
