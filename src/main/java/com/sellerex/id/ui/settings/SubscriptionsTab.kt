/*
 * Fills the subscriptions tab with a bare FrameLayout built in code from the inflater's context,
 * so the pager has a page at that position.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellerex.id.ui.BaseFragment

/**
 * The subscriptions page of the settings: an empty page.
 */
internal class SubscriptionsTab : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context)
    }
}
