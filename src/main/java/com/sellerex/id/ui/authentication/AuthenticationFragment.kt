/*
 * Shows the login screen and, when the register button is tapped, pushes the register entry onto
 * MainActivity's stack. Its BackStackEntry pairs the body with HeadFragment and carries no state,
 * so parceling writes nothing and unparceling makes a new instance.
 */
package com.sellerex.id.ui.authentication

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.register.RegisterParentFragment

/** Login screen: its register button opens the register flow. */
class AuthenticationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_authentication, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.register_button).setOnClickListener {
            // Pushes rather than replaces, so Back from the register flow returns here.
            getMainActivity()?.pushEntry(RegisterParentFragment.BackStackEntry())
        }
    }

    /** Plain head. */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_authentication_head, container, false)
        }
    }

    class BackStackEntry : BackStack.Entry() {
        /**
         * MainActivity.showLogin pushes this entry.
         */
        override val fragmentClass: Class<out BaseFragment> = AuthenticationFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> = HeadFragment::class.java

        override fun describeContents(): Int = 0

        /**
         * There is nothing to write, which keeps createFromParcel a plain constructor call.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        /**
         * Named CREATOR so Kotlin emits the static CREATOR field that Parcelable unmarshalling
         * looks up. That lookup happens when MainActivity restores its stack or reads the start
         * intent.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
