/*
 * Hosts the register screen's two children, the flow state and the email page, each in its own
 * container, and keeps the marketing choice for the pages to read. The pages reach it as their
 * parent fragment, and the flow fragment is found again by its container id.
 */
package com.sellerex.id.ui.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment

/**
 * The register screen: the flow's state above the email page, both child fragments. Holds the
 * marketing choice and whether the page may continue.
 */
internal class RegisterParentFragment : BaseFragment() {

    private var marketingAccepted: Boolean = false

    var canContinue: Boolean = false

    /**
     * Null until the child transaction has run, since commit is not immediate, or when that
     * container holds another type.
     */
    val registerFlowFragment: RegisterFlowFragment?
        get() = childFragmentManager.findFragmentById(R.id.registerFlowContainer) as? RegisterFlowFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fragment manager restores the children itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.registerFlowContainer, RegisterFlowFragment())
                .add(R.id.registerPageContainer, EnterEmailTabFragment())
                .commit()
        }
    }

    fun isMarketingAccepted(): Boolean = marketingAccepted

    fun setMarketingAccepted(accepted: Boolean) {
        marketingAccepted = accepted
    }

    /**
     * The entry has no fields: nothing is written and nothing is read, so the two sides always
     * agree.
     */
    class BackStackEntry : BackStack.Entry() {
        override val fragmentClass: Class<out BaseFragment> = RegisterParentFragment::class.java

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        /**
         * A companion named CREATOR becomes a static CREATOR field on the entry class, as
         * Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry()

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
