/*
 * Parcelable creator that rebuilds IdInfo through its Parcel constructor and gives null-filled
 * arrays of the requested size.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

internal class IdInfoCreator : Parcelable.Creator<IdInfo> {
    override fun createFromParcel(source: Parcel): IdInfo {
        return IdInfo(source)
    }

    override fun newArray(size: Int): Array<IdInfo?> {
        return arrayOfNulls(size)
    }
}
