/*
 * Holds a season's id and optional name, read from JSON or carried through a Parcel.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdSeason internal constructor(
    val id: String,
    val name: String?
) : Parcelable {

    /**
     * "id" is required, "name" optional.
     */
    constructor(data: JSONObject) : this(
        id = data.getString("id"),
        name = data.opt("name") as? String
    )

    /**
     * Reads id then name, as writeToParcel writes them; a null id throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Parcelable unpacking looks up.
         */
        @JvmField
        val CREATOR = IdSeasonCreator()
    }
}
