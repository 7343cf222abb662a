/*
 * Lets Parcelable types skip describeContents, which always reports zero content flags.
 */
package com.sellerex.id.util

import android.os.Parcelable

/** Parcelable with no special contents. */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
