/*
 * Supplies the tablet navigation bar, which BackStack.Entry picks by default from a 600dp smallest
 * width. It inflates the same layout as the phone bar.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

/** Navigation bar on tablets: back and close buttons. */
open class TabletNavigationFragment : NavigationBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation, container, false)
    }
}
