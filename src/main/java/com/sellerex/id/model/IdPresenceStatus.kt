/*
 * Holds a player's presence, read from JSON or carried through a Parcel.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * Whether a player is online, and in which game when known.
 */
data class IdPresenceStatus internal constructor(
    val online: Boolean,
    val game: String?
) : Parcelable {

    /**
     * A missing "online" counts as offline.
     */
    constructor(data: JSONObject) : this(
        online = data.optBoolean("online", false),
        game = data.opt("game") as? String
    )

    /**
     * online travels as an int, 1 or 0, before the game string, and this order must match
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readInt() != 0, parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (online) 1 else 0)
        dest.writeString(game)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField makes CREATOR the static field that Parcelable unpacking looks up.
         */
        @JvmField
        val CREATOR = IdPresenceStatusCreator()
    }
}
