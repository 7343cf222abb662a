/*
 * Parcelable creator that rebuilds IdPresenceStatus through its Parcel constructor and returns
 * null-filled arrays.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

class IdPresenceStatusCreator : Parcelable.Creator<IdPresenceStatus> {
    override fun createFromParcel(source: Parcel): IdPresenceStatus = IdPresenceStatus(source)
    override fun newArray(size: Int): Array<IdPresenceStatus?> = arrayOfNulls(size)
}
