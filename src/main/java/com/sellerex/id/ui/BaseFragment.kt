/*
 * Supplies the defaults shared by every fragment that MainActivity hosts: no spacing, no toolbar
 * or scroll view, and a Back that pops one entry.
 */
package com.sellerex.id.ui

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

/**
 * Base of the fragments MainActivity shows in its head, body and navigation containers.
 */
open class BaseFragment : Fragment() {

    /** Transition of a navigation fragment's views when it is shown. */
    enum class Animation { NONE, SLIDE }

    open val spacing: Float = 0f

    open val toolbarWrapper: View? = null

    open var scrollView: NestedScrollView? = null
        internal set

    /** Back, when MainActivity hands it to this fragment: goes back one entry. */
    open fun onBackPressed(view: View) {
        // Outside a MainActivity, getMainActivity is null and Back does nothing.
        getMainActivity()?.goBack()
    }

    /**
     * Returns null before the view exists or after it is destroyed.
     */
    open fun getChildView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {}
}
