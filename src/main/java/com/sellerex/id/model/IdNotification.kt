/*
 * Models the notifications delivered to a user. Each notification carries a beneficiary id and tag
 * plus issued, expiry and not-before dates, all copied from an Args bundle when it is built.
 * Silent kinds extend IdNotification directly. Kinds that are shown to the user extend
 * VisibleNotification, which adds alertable, actionable and dismissable flags. Most shown kinds
 * define equality on a chosen subset of their fields, and two companions parse JSON payloads,
 * returning null rather than throwing when the data is unusable.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import com.sellerex.id.util.Result
import java.util.Date
import org.json.JSONObject

/**
 * Root of the hierarchy. Its constructor is internal, so instances are built only inside this
 * module, and the five shared fields are read once from Args and never change afterwards.
 */
abstract class IdNotification internal constructor(args: Args) {
    /**
     * The beneficiary's player identifier.
     */
    val pid: String? = args.pid

    /**
     * The beneficiary's player tag.
     */
    val pt: String? = args.pt

    /**
     * The date the notification token was issued at.
     */
    val issuedAt: Date = args.issuedAt

    /**
     * The date the notification is no longer valid.
     */
    val expiration: Date = args.expiration

    /**
     * The date the notification becomes valid.
     */
    val notBefore: Date = args.notBefore

    /**
     * An system notification, which is a message from a backend service that will be *visibly* presented to
     * the user in a system notification panel.
     */
    abstract class VisibleNotification internal constructor(args: Args,
                                                            /**
                                                             * Whether the notification should be printed prominently, e.g. with a
                                                             * vibration or light signal. This value is `false` in less intrusive
                                                             * notifications such as `Promotion` and `Custom`.
                                                             */
                                                            val alertable: Boolean)
        : IdNotification(args) {

        /**
         * If true, this notification is visibly shown in the interface, but the user may not necessarily take action
         * when they see it. For instance, a `VisibleNotificationInviteToPlay` is actionable, while a
         * `VisibleNotificationAddIngameFriends` is only displayed as an indication, but cannot be clicked or dismissed.
         */
        abstract val actionable: Boolean

        /**
         * `true` unless a subclass turns it off.
         */
        open val dismissable: Boolean = true
    }

    /**
     * Wraps a friend value with no extra logic. It uses the default identity-based equals and
     * hashCode, like the other silent kinds that do not override them.
     */
    class FriendUpdate
    internal constructor(val friend: IdFriend, args: Args) : IdNotification(args) {
        companion object
    }

    class ScidLinked
    internal constructor(val scid: String, args: Args) : IdNotification(args) {
        companion object
    }

    class ScidRemoved
    internal constructor(val scid: String, args: Args) : IdNotification(args) {
        companion object
    }

    class ScidChanged
    internal constructor(val scid: String, args: Args) : IdNotification(args) {
        companion object
    }

    class IdentityChanged internal constructor(val id: String, args: Args) : IdNotification(args) {
        companion object
    }

    class IdentityRemoved internal constructor(val id: String, args: Args) : IdNotification(args) {
        companion object
    }

    /**
     * Invitation that always sets alertable and actionable to true. Icon and message are private,
     * so callers outside the class cannot read them.
     */
    class InviteToPlay
    internal constructor(
            val scid: String,
            val name: String?,
            private val icon: String?,
            private val message: String?,
            val token: String?,
            val game: String,
            args: Args) : VisibleNotification(args, true) {

        override val actionable: Boolean = true

        // Compares only scid and game. Two invites from the same scid for the same game are equal
        // even when name, icon, message, token or dates differ.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, not just a compatible type, before the cast
            // on the next lines.
            if (other == null || javaClass != other.javaClass) return false

            other as InviteToPlay
            if (scid != other.scid) return false
            return game == other.game

        }

        override fun hashCode(): Int {
            // Uses the same two fields as equals so equal invites hash alike. For example, a scid
            // hash of 5 and a game hash of 2 give 5*31+2 = 157.
            return scid.hashCode() * 31 + game.hashCode()
        }

        override fun toString(): String {
            // Leaves out icon, message and token, so those values never reach log output built
            // from this string.
            return "InviteToPlay(scid='$scid', game='$game', name=$name)"
        }

        companion object
    }

    class DonationReceived
    internal constructor(val shopItem: IdShopItem,
                         val token: String,
                         args: Args,
                         val acceptResult: Result<IdShopItem, Exception>? = null) : VisibleNotification(args, alertable = true) {

        // Declared as var with a false start value, so code holding the object can flip it after
        // construction. Equals and hashCode ignore it here.
        override var actionable: Boolean = false

        // Equality rests on shopItem alone. Notifications with different tokens or acceptResult
        // values still compare equal.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as DonationReceived
            return shopItem == other.shopItem
        }

        override fun hashCode(): Int {
            return shopItem.hashCode()
        }

        companion object {
            /**
             * Builds the shop item from the same JSON object that holds the token. Any exception
             * from that constructor turns into a null result instead of propagating.
             */
            internal fun fromJson(data: JSONObject, args: Args) : DonationReceived? {
                val shopItem = try {
                    IdShopItem(data)
                } catch (ex: Exception) {
                    return null
                }
                // A missing key, an explicit JSON null, or a non-string value all yield null. For
                // example, {"token": 5} fails the String cast, so no notification is built.
                val token = data.opt("token")?.takeIf { it != JSONObject.NULL } as? String ?: return null
                return DonationReceived(shopItem, token, args)
            }
        }
    }

    class Promotion
    internal constructor(val link: String,
                         val openKey: String,
                         val dismissKey: String,
                         val token: String,
                         val messageKey: String,
                         val iconKey: String,
                         private val targetApplication: String,
                         val extra: String?,
                         args: Args) : VisibleNotification(args, alertable = false) {

        override var actionable: Boolean = false

        // Compares every own constructor field, including the private targetApplication and the
        // nullable extra, but not the inherited dates or ids.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as Promotion

            if (link != other.link) return false
            if (openKey != other.openKey) return false
            if (dismissKey != other.dismissKey) return false
            if (token != other.token) return false
            if (messageKey != other.messageKey) return false
            if (iconKey != other.iconKey) return false
            if (targetApplication != other.targetApplication) return false
            if (extra != other.extra) return false

            return true
        }

        // Folds each field with the factor 31, in the usual way. A null extra adds 0, so a
        // Promotion without extra hashes the same as one whose extra has hash 0.
        override fun hashCode(): Int {
            var result = messageKey.hashCode()
            result = 31 * result + link.hashCode()
            result = 31 * result + openKey.hashCode()
            result = 31 * result + dismissKey.hashCode()
            result = 31 * result + token.hashCode()
            result = 31 * result + messageKey.hashCode()
            result = 31 * result + iconKey.hashCode()
            result = 31 * result + targetApplication.hashCode()
            result = 31 * result + (extra?.hashCode() ?: 0)
            return result
        }

        companion object
    }

    class FriendRequestsPending
    internal constructor(val token: String,
                         val from: List<IdPendingFriend>,
                         val count: Int,
                         val grouped: Boolean,
                         args: Args) : VisibleNotification(args, alertable = true) {

        override var actionable: Boolean = false

        // Reverses the base default of true, so this summary of pending requests can't be
        // dismissed.
        override var dismissable: Boolean = false

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as FriendRequestsPending

            if (token != other.token) return false
            if (from != other.from) return false
            if (count != other.count) return false
            if (grouped != other.grouped) return false
            // Unlike most siblings, equality here includes the current actionable value. Equals
            // and hashCode therefore change if that var is reassigned.
            if (actionable != other.actionable) return false

            return true
        }

        override fun hashCode(): Int {
            var result = token.hashCode()
            result = 31 * result + from.hashCode()
            // Count enters the hash as its raw Int value. For example, token hash 1 with an empty
            // list gives 31*1+1 = 32 before the count step.
            result = 31 * result + count
            result = 31 * result + grouped.hashCode()
            result = 31 * result + actionable.hashCode()
            return result
        }

        companion object
    }

    class FriendRequestCreated
    internal constructor(val scid: String,
                         val name: String?,
                         val image: IdImage,
                         args: Args,
                         val acceptResult: Result<IdPublicProfile, Exception>? = null) : VisibleNotification(args, alertable = true) {

        override var actionable: Boolean = false

        // Returns a fresh copy that carries the given result. Args is rebuilt from this instance's
        // own base fields, the original is left untouched, and actionable in the copy starts again
        // at false.
        fun accept(acceptResult: Result<IdPublicProfile, Exception>) =
                FriendRequestCreated(scid, name, image, Args(pid, pt, issuedAt, expiration, notBefore), acceptResult)

        // Only scid takes part in equality, so a copy made by accept equals the request it came
        // from.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as FriendRequestCreated
            if (scid != other.scid) return false

            return true
        }

        override fun hashCode(): Int {
            return scid.hashCode()
        }

        override fun toString(): String {
            return "FriendRequestCreated(scid='$scid', name=$name)"
        }

        companion object
    }

    class AddIngameFriends
    internal constructor(
            val token: String,
            args: Args) : VisibleNotification(args, alertable = true) {

        override var actionable: Boolean = false

        // As in FriendRequestsPending, dismissing is switched off. Equality below also covers the
        // mutable actionable flag.
        override var dismissable: Boolean = false

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as AddIngameFriends

            if (token != other.token) return false
            if (actionable != other.actionable) return false

            return true
        }

        override fun hashCode(): Int {
            var result = token.hashCode()
            result = 31 * result + actionable.hashCode()
            return result
        }

        companion object
    }

    class Custom
    internal constructor(val messageKey: String,
                         val title: String?,
                         val link: String,
                         val logoImageKey: String,
                         val footer: String?,
                         args: Args) : VisibleNotification(args, alertable = false) {

        override var actionable: Boolean = false

        // Compares all five own fields. The nullable title and footer match when both are null.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false

            other as Custom

            if (messageKey != other.messageKey) return false
            if (title != other.title) return false
            if (link != other.link) return false
            if (logoImageKey != other.logoImageKey) return false
            if (footer != other.footer) return false

            return true
        }

        // Null title or footer contributes 0 at its step, so hashing stays consistent with equals
        // for absent values.
        override fun hashCode(): Int {
            var result = messageKey.hashCode()
            result = 31 * result + (title?.hashCode() ?: 0)
            result = 31 * result + link.hashCode()
            result = 31 * result + logoImageKey.hashCode()
            result = 31 * result + (footer?.hashCode() ?: 0)
            return result
        }

        companion object
    }

    class ShopItemsAvailable
    internal constructor(val shopItems: List<IdShopItem>,
                         val token: String,
                         args: Args) : IdNotification(args) {

        companion object {
            /**
             * getJSONArray throws when "items" is missing or is not an array, and that exception
             * is caught as null. An empty parsed list is also mapped to null, so at least one item
             * is needed.
             */
            internal fun fromJson(data: JSONObject, args: Args) : ShopItemsAvailable? {
                val shopItems = try {
                    IdShopItem.parseList(data.getJSONArray("items")).takeIf { it.isNotEmpty() }
                } catch (ex: Exception) {
                    null
                }

                return shopItems?.let { items ->
                    val token = data.opt("token")?.takeIf { it != JSONObject.NULL } as? String ?: return null
                    ShopItemsAvailable(items, token, args)
                }
            }
        }
    }

    /**
     * Internal data class that moves the five shared fields between constructors.
     * FriendRequestCreated.accept rebuilds one from an existing notification.
     */
    internal data class Args(val pid: String?, val pt: String?, val issuedAt: Date, val expiration: Date, val notBefore: Date)

    companion object
}
