/*
 * Rebuilds editor back-stack entries from a Parcel by handing the whole Parcel to the entry's own
 * constructor, so that constructor alone decides the read order.
 */
package com.sellerex.id.ui.profilepiceditor

import android.os.Parcel
import android.os.Parcelable

/**
 * Reading is delegated to the BackStackEntry constructor that takes a Parcel.
 */
internal class BackStackEntryCreator : Parcelable.Creator<ProfilePicEditorFragment.BackStackEntry> {
    override fun createFromParcel(source: Parcel): ProfilePicEditorFragment.BackStackEntry =
        ProfilePicEditorFragment.BackStackEntry(source)

    override fun newArray(size: Int): Array<ProfilePicEditorFragment.BackStackEntry?> = arrayOfNulls(size)
}
