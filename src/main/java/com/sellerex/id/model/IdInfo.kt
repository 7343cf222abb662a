/*
 * Carries an ID account's id, name and image between components as a Parcelable.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An ID account with its name and image.
 */
internal data class IdInfo(
    val scid: String,
    val name: String?,
    val image: IdImage
) : Parcelable {

    /**
     * Reads scid, name and image in the order writeToParcel writes them; a null scid fails with
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.readIdImage())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scid)
        dest.writeString(name)
        dest.writeIdImage(image)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field the platform looks up.
         */
        @JvmField
        val CREATOR = IdInfoCreator()
    }
}
