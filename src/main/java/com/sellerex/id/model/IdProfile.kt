/*
 * Holds the player's own profile, built from JSON or restored from a Parcel. The JSON constructor
 * accepts missing optional fields, and a name or image sent as a non-string becomes null. The
 * Parcel pair writes and reads the six fields in one fixed order, with the two flags as ints.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * The signed-in player's own profile, as profile.get and the set-profile call return it.
 */
data class IdProfile internal constructor(
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val imageURL: String?,
    val onlineStatusHidden: Boolean,
    val friendRequestsDisabled: Boolean
) : Parcelable {

    /**
     * Only "scid" is required; missing strings become null and missing flags false.
     */
    constructor(data: JSONObject) : this(
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        avatarImage = data.opt("avatarImage") as? String,
        imageURL = data.opt("imageURL") as? String,
        onlineStatusHidden = data.optBoolean("onlineStatusHidden", false),
        friendRequestsDisabled = data.optBoolean("friendRequestsDisabled", false)
    )

    /**
     * Reads in the order writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        scid = parcel.readString()!!,
        name = parcel.readString(),
        avatarImage = parcel.readString(),
        imageURL = parcel.readString(),
        onlineStatusHidden = parcel.readInt() != 0,
        friendRequestsDisabled = parcel.readInt() != 0
    )

    /**
     * A field added here must be read at the same position in the Parcel constructor, or every
     * later field shifts.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scid)
        dest.writeString(name)
        dest.writeString(avatarImage)
        dest.writeString(imageURL)
        // Flags are written as 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(if (onlineStatusHidden) 1 else 0)
        dest.writeInt(if (friendRequestsDisabled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField provides CREATOR as the static field the platform needs for unparceling.
         */
        @JvmField
        val CREATOR = IdProfileCreator()
    }
}
