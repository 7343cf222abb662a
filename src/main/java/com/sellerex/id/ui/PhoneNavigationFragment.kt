/*
 * Supplies the phone layout for the navigation bar; the button wiring and animation come from
 * NavigationBaseFragment.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

/** Navigation bar on phones: back and close buttons. */
open class PhoneNavigationFragment : NavigationBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the same layout as the tablet bar.
        return inflater.inflate(R.layout.fragment_navigation, container, false)
    }
}
