/*
 * Parcelable creator that hands reading to IdSeason's Parcel constructor and gives null-filled
 * arrays for newArray.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

class IdSeasonCreator : Parcelable.Creator<IdSeason> {
    override fun createFromParcel(source: Parcel): IdSeason =
        IdSeason(source)

    override fun newArray(size: Int): Array<IdSeason?> = arrayOfNulls(size)
}
