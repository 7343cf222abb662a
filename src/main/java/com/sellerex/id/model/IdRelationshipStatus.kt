/*
 * Models the relationship with another player as a sealed hierarchy. A status is either Strangers,
 * with no data, or an acquaintance kind that carries the date it started. fromJson maps the type
 * string to a RelationshipKind and then to the matching class. writeToParcel writes the kind name,
 * plus the date only for acquaintances. The when over the kind is exhaustive, so a new
 * RelationshipKind needs a new branch there.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

/**
 * How the current player relates to another ID account. Parcels hold the kind's name and, for
 * acquaintances, the date as epoch millis (the order IdRelationshipStatusCreator reads).
 */
sealed class IdRelationshipStatus : Parcelable {
    /**
     * Each subclass returns a fixed kind, which both parceling and JSON matching rely on.
     */
    abstract val kind: RelationshipKind

    /**
     * A singleton, so every stranger status is the same instance and compares equal by identity.
     */
    object Strangers : IdRelationshipStatus() {
        override val kind get() = RelationshipKind.STRANGER

        /**
         * An object has no data-class toString, so this supplies a readable name.
         */
        override fun toString() = "Strangers"
    }

    /**
     * Sealed, so the three classes below are the only acquaintances, and each carries a date.
     */
    sealed class Acquaintance : IdRelationshipStatus() {
        abstract val date: Date

        data class RequestSent(override val date: Date) : Acquaintance() {
            override val kind get() = RelationshipKind.REQUEST_SENT
        }

        data class RequestReceived(override val date: Date) : Acquaintance() {
            override val kind get() = RelationshipKind.REQUEST_RECEIVED
        }

        data class Friends(override val date: Date) : Acquaintance() {
            override val kind get() = RelationshipKind.FRIEND
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(kind.name)
        // Strangers writes only its kind name, so a reader must check the kind before reading a
        // long.
        if (this is Acquaintance) {
            dest.writeLong(date.time)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = IdRelationshipStatusCreator()

        /**
         * Reads {"type": "<RelationshipKind name>", "since": <epoch millis>}; "since" is required
         * for every type but STRANGER. An unknown type throws JSONException.
         */
        fun fromJson(data: JSONObject): IdRelationshipStatus {
            // Upper-casing with a fixed English locale makes "friend" and "Friend" both match
            // FRIEND on any device language. Example: "request_sent" becomes REQUEST_SENT.
            val type = data.getString("type").toUpperCase(Locale.ENGLISH)
            val kind = RelationshipKind.values().firstOrNull { it.name == type }
                ?: throw JSONException("Unknown relationship type: $type")
            return when (kind) {
                RelationshipKind.STRANGER -> Strangers
                // since is read as epoch millis. Example: {"type": "request_sent", "since": 1000}
                // gives RequestSent one second after the epoch start.
                RelationshipKind.REQUEST_SENT -> Acquaintance.RequestSent(Date(data.getLong("since")))
                RelationshipKind.REQUEST_RECEIVED -> Acquaintance.RequestReceived(Date(data.getLong("since")))
                RelationshipKind.FRIEND -> Acquaintance.Friends(Date(data.getLong("since")))
            }
        }
    }
}
