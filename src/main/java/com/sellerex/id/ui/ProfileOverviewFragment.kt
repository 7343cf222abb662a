/*
 * Inflates the head layout and fills its name field from the own profile once withOwnProfile
 * delivers it.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R

/** Head showing the own profile's name. */
class ProfileOverviewFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView holds here because withOwnProfile calls back either synchronously or only
        // while the view exists.
        withOwnProfile { requireView().findViewById<TextView>(R.id.profile_overview_name).text = it.name }
    }
}
