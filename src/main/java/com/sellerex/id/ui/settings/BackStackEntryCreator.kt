/*
 * Rebuilds settings back-stack entries by passing the Parcel to the entry's own constructor.
 * newArray returns a null-filled array of the requested size.
 */
package com.sellerex.id.ui.settings

import android.os.Parcel
import android.os.Parcelable

internal class BackStackEntryCreator : Parcelable.Creator<SettingsFragment.BackStackEntry> {
    /**
     * The entry holds no state, so nothing is read.
     */
    override fun createFromParcel(source: Parcel): SettingsFragment.BackStackEntry {
        return SettingsFragment.BackStackEntry(source)
    }

    override fun newArray(size: Int): Array<SettingsFragment.BackStackEntry?> {
        return arrayOfNulls(size)
    }
}
