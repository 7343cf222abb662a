/*
 * Rebuilds an IdRelationshipStatus from a Parcel. The first string names the kind and is matched
 * to a RelationshipKind after uppercasing. Every kind except STRANGER then reads one long as epoch
 * milliseconds for its Date, so the writer must use the same order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable

import java.util.Date
import java.util.Locale

class IdRelationshipStatusCreator : Parcelable.Creator<IdRelationshipStatus> {
    override fun createFromParcel(parcel: Parcel): IdRelationshipStatus {
        // A null string throws ParcelFormatException, while a name with no matching constant makes
        // valueOf throw IllegalArgumentException.
        val kind =
            parcel.readString()?.let { RelationshipKind.valueOf(it.toUpperCase(Locale.ENGLISH)) }
                ?: throw ParcelFormatException("Invalid parcel")

        return when (kind) {
            RelationshipKind.STRANGER -> {
                IdRelationshipStatus.Strangers
            }
            RelationshipKind.REQUEST_SENT -> {
                IdRelationshipStatus.Acquaintance.RequestSent(Date(parcel.readLong()))
            }
            RelationshipKind.REQUEST_RECEIVED -> {
                IdRelationshipStatus.Acquaintance.RequestReceived(Date(parcel.readLong()))
            }
            RelationshipKind.FRIEND -> {
                IdRelationshipStatus.Acquaintance.Friends(Date(parcel.readLong()))
            }
        }
    }

    override fun newArray(size: Int): Array<IdRelationshipStatus?> {
        return arrayOfNulls(size)
    }
}
