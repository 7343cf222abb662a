/*
 * Parses the SDK's model types from JSON written with single quotes, which org.json accepts, and
 * checks which keys are required, which fall back to defaults, and which bad array entries are
 * skipped or make the whole parse throw. The helpers o and a build objects and arrays, item builds
 * a shop item around a raw status fragment, and args is the notification metadata shared by
 * several tests. trip round-trips Parcelables through a Parcel with a trailing marker, so a read
 * of the wrong length shows. IdGameTest needs a set-up SDK because isLinkable also reads the
 * shared account profile.
 */
package com.sellerex.id.model

import android.os.*
import com.sellerex.id.*
import com.sellerex.id.api.*
import com.sellerex.id.model.IdNotification.*
import com.sellerex.id.model.IdRelationshipStatus.Acquaintance.*
import com.sellerex.id.model.IdRelationshipStatus.Strangers
import com.sellerex.id.model.IdShopItem.ItemType.*
import com.sellerex.id.model.ShopItemStatus.*
import com.sellerex.id.util.Result
import java.util.Date
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private fun o(s: String) = JSONObject(s)
private fun a(s: String) = JSONArray(s)
/**
 * status is spliced in unquoted, so callers pass the quoted status plus any extra status keys,
 * such as a receiver or donator id.
 */
private fun item(id: String, status: String, type: String = "season_pass") =
    "{'id':'$id','productId':'p','type':'$type','applications':['laser'],'status':{'status':$status}}"
private val ITEM = item("1", "'available'")
private const val REL = "'relationship':{'type':'friend','since':5}"
/**
 * What REL parses to: type friend with since 5 gives Friends at millisecond 5.
 */
private val F5 = Friends(Date(5))

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    // Shared notification metadata; its dates are plain millisecond values.
    private val args = Args("p", "t", Date(1), Date(2), Date(0))

    @Test fun profileInfo() {
        val p = IdProfileInfo(o("{'scid':'a','name':{'name':'Ann','changeAllowed':1700000000000},'imageURL':{'URL':'u'},'universalLink':'l','forcedOfflineStatus':true,'friends':[{'scid':'b'}],'incomingFriendRequestsCount':3,'items':[$ITEM],'supportTier':2}"))
        // The nested name object supplies both the name and the changeAllowed time, and the one
        // item in items becomes one shop item.
        assertEquals(listOf("Ann", Date(1700000000000), "u", true, listOf(IdFriend("b")), 3, 1, 2),
            p.run { listOf(name, nameChangeAllowed, imageURL, forcedOfflineStatus, friends, receivedInvitesCount, shopItems!!.size, supportTier) })
        val now = Date()
        val min = IdProfileInfo(o("{'scid':'a','universalLink':'l','forcedOfflineStatus':false}"))
        // With only the required keys: friends empty, count 0, shop items null, support tier 1,
        // and nameChangeAllowed lies before now.
        assertEquals(listOf(listOf<IdFriend>(), 0, null, 1, false), min.run { listOf(friends, receivedInvitesCount, shopItems, supportTier, nameChangeAllowed < now) })
        // forcedOfflineStatus is required, so leaving it out throws JSONException.
        assertThrows(JSONException::class.java) { IdProfileInfo(o("{'scid':'a','universalLink':'l'}")) }
    }

    @Test fun publicProfiles() {
        // Entries are dropped when not objects (1), without connectedSystems (b) or with an
        // unknown relationship type (c); d survives with neither relationship nor presence.
        val list = IdPublicProfile.fromJsonArray(a("[1,{'scid':'a','name':'Ann','imageURL':'u',$REL,'availableSystems':[{'name':'laser','linkable':true,'season':{'id':'s'}}],'connectedSystems':[{'game':'laser','tags':['#1']}],'presence':{'online':true,'game':'laser'},'blockIncomingFriendRequests':true},{'scid':'b','availableSystems':[]},{'scid':'c','availableSystems':[],'connectedSystems':[],'relationship':{'type':'enemy'}},{'scid':'d','availableSystems':[],'connectedSystems':[]}]"))
        assertEquals(listOf("a", "d"), list.map { it.scid })
        assertEquals(listOf("Ann", IdImage(null, "u"), F5, IdPresenceStatus(true, "laser"), true, listOf(IdSystem("laser", null, null, true, IdSeason("s", null))),
            listOf(listOf("#1"))), list[0].run { listOf(name, image, relationship, presence, blockIncomingFriendRequests, availableSystems, connectedSystems.map { it.tags }) })
        // A missing relationship becomes Strangers while a missing presence stays null.
        assertEquals(listOf(Strangers, null), list[1].run { listOf(relationship, presence) })
    }

    @Test fun partialProfiles() {
        // Null entries and those without scid are skipped, a non-string name becomes null, a
        // non-boolean block flag becomes false, and c is dropped because its friend relationship
        // has no since.
        val list = IdPublicProfilePartial.parseList(a("[null,{'scid':'a','name':5,'avatarImage':'k',$REL},{'name':'x'},{'scid':'b','blockIncomingFriendRequests':'yes'},{'scid':'c','relationship':{'type':'friend'}}]"))
        assertEquals(listOf(listOf("a", null, IdImage("k", null), F5, false), listOf("b", null, IdImage.empty, Strangers, false)),
            list.map { it.run { listOf(scid, name, image, relationship, blockIncomingFriendRequests) } })
    }

    @Test fun pendingFriends() {
        // A non-object entry is skipped, but an object without name makes the whole parse throw.
        val list = IdPendingFriend.fromJsonArray(a("['x',{'scid':'a','name':'Ann','imageURL':'u'}]"))
        assertEquals(listOf(listOf("a", "Ann", IdImage(null, "u"))), list.map { listOf(it.scid, it.name, it.image) })
        assertThrows(JSONException::class.java) { IdPendingFriend.fromJsonArray(a("[{'scid':'a'},{'name':'b'}]")) }
    }

    @Test fun gameFriends() {
        // app splits at its first hyphen, so laser-prod-eu gives environment prod-eu. Entries
        // without app or appAccount are skipped, and so is p2, whose friend relationship has no
        // since.
        val list = IdGameFriendInfo.fromJsonArray(a("[3,{'appAccount':'p1','app':'laser-prod-eu','name':'Bo',$REL},{'app':'laser-prod'},{'appAccount':'p2','app':'magic-dev','relationship':{'type':'friend'}},{'appAccount':'p3'},{'appAccount':'p4','app':'magic-dev'}]"))
        assertEquals(listOf(listOf("p1", IdApp("laser", "prod-eu"), "Bo", F5), listOf("p4", IdApp("magic", "dev"), null, Strangers)),
            list.map { it.run { listOf(playerId, app, username, relationship) } })
    }

    @Test fun sharedAccountProfiles() {
        // Two accounts share scid a, and b's token is empty.
        val acc = listOf(IdAccount("a", "t1", null, null, null), IdAccount("b", "", null, null, null), IdAccount("a", "t2", null, null, null))
        // Each profile collects every account with its scid, so a gets both. The string entry, z
        // with no matching account, and b, whose token is empty and whose profile lacks
        // connectedSystems, are all dropped.
        val list = IdSharedAccountProfile.parseList(acc, a("['x',{'scid':'a','imageURL':'u','connectedSystems':[{'game':'laser'}]},{'scid':'b'},{'scid':'z','connectedSystems':[]}]"))
        assertEquals(listOf(listOf(listOf(acc[0], acc[2]), "a", IdImage(null, "u"), 1)),
            list.map { it.run { listOf(accounts, scid, image, connectedSystems.size) } })
    }

    @Test fun shopItemStatuses() {
        // Status names match regardless of case, and the type gems maps to UNKNOWN; item 6 with
        // status lost, item 7 without status and the bare number are dropped, leaving five items
        // in order.
        val items = IdShopItem.parseList(a("[" + listOf(ITEM, item("2", "'RECEIVE_COMPLETE'", "gems"),
            item("3", "'donate_pending','receiverAccountId':'r'"),
            item("4", "'receive_pending','donatorAccountId':'d','donatorProfileName':'Dee','donatorProfileAvatarImage':'k','timestamp':9"),
            item("5", "'claim_in_progress','claimToken':'c'"), item("6", "'lost'"), "{'id':'7'}", "5").joinToString() + "]"))
        assertEquals(listOf(Available, ReceiveComplete, DonatePending("r"), ReceivePending("d", "Dee", IdImage("k", null), Date(9)), ClaimInProgress("c")), items.map { it.status })
        assertEquals(listOf(SEASON_PASS, UNKNOWN), listOf(items[0].type, items[1].type))
        // Only Available counts as available and only ClaimInProgress has a claim token; a receipt
        // holds the item id, plus the donator id when the status is ReceivePending.
        assertEquals(listOf(listOf("1"), listOf("c"), ShopItemReceipt("1", null), ShopItemReceipt("4", "d")),
            listOf(items.filter { it.isAvailable() }.map { it.id }, items.mapNotNull { it.getClaimToken() }, items[0].toReceipt(), items[3].toReceipt()))
    }

    @Test fun loginValidateResponse() {
        // system is optional but isBound is required, so an empty object throws.
        assertEquals(listOf(true, "laser", false, null), listOf("{'isBound':true,'system':{'game':'laser'}}", "{'isBound':false}")
            .flatMap { IdLoginValidateResponse(o(it)).run { listOf(isBound, system?.game) } })
        assertThrows(JSONException::class.java) { IdLoginValidateResponse(o("{}")) }
    }

    @Test fun refParsers() {
        // Each Ref applies the given companion's parser: the number in the friend array is
        // skipped, and the shop item without status is dropped.
        assertEquals(IdFriends(listOf(IdFriend("a"))), FriendsParserRef(IdFriends)(a("[{'scid':'a'},1]")))
        assertEquals(listOf(IdFppFriend("a", "Ann", IdImage("k", null))), FriendListParserRef(IdFppFriend)(a("[{'scid':'a','name':'Ann','avatarImage':'k'}]")))
        assertEquals(listOf("1"), IdShopItemsParseRef(IdShopItems)(a("[$ITEM,{'id':'2'}]")).items.map { it.id })
        val json = o("{'system':{'game':'laser','nickname':'N'}}")
        // Absent list fields parse as empty lists and absent scalars as null.
        val system = IdConnectedSystem(null, listOf(), null, null, "laser", "N", null, null)
        assertEquals(IdSystemConnection(system), SystemConnectionParseRef(IdSystemConnection)(json))
    }

    @Test fun donationReceivedFromJson() {
        val json = o(ITEM)
        // The token must be a string; a missing, JSON null or numeric token gives null, and so
        // does an item that doesn't parse. Each put changes json in place before the next call.
        val d = DonationReceived.fromJson(o(ITEM).put("token", "t"), args)!!
        assertEquals(listOf("1", "t"), listOf(d.shopItem.id, d.token))
        assertNull(DonationReceived.fromJson(json, args))
        assertNull(DonationReceived.fromJson(json.put("token", JSONObject.NULL), args))
        assertNull(DonationReceived.fromJson(json.put("token", 5), args))
        assertNull(DonationReceived.fromJson(o("{'id':'1','token':'t'}"), args))
    }

    @Test fun shopItemsAvailableFromJson() {
        // Unparseable items are dropped, but the result is null when none remain or when items or
        // token is missing.
        val s = ShopItemsAvailable.fromJson(o("{'items':[$ITEM,{'id':'x'}],'token':'t'}"), args)!!
        assertEquals(listOf(listOf("1"), "t"), listOf(s.shopItems.map { it.id }, s.token))
        assertNull(ShopItemsAvailable.fromJson(o("{'token':'t'}"), args))
        assertNull(ShopItemsAvailable.fromJson(o("{'items':[{'id':'x'}],'token':'t'}"), args))
        assertNull(ShopItemsAvailable.fromJson(o("{'items':[$ITEM]}"), args))
    }

    @Test fun acceptedFriendRequestStaysEqual() {
        val n = FriendRequestCreated("a", "Ann", IdImage.empty, args)
        val result = Result.Failure(Exception("x"))
        // accept returns a copy holding the result; equals and hashCode leave acceptResult out, so
        // the copy matches the original on every compared field.
        val accepted = n.accept(result)
        assertSame(result, accepted.acceptResult)
        val f = { x: FriendRequestCreated -> x.run { listOf(this, hashCode(), pid, pt, issuedAt, expiration, notBefore, name) } }
        assertEquals(f(n), f(accepted))
    }

    // Writes the value then an end marker, rewinds and reads back with the creator; reading the
    // marker afterwards proves the value consumed exactly what it wrote.
    private fun <T : Parcelable> trip(creator: Parcelable.Creator<T>, vararg values: T) = values.forEach {
        val p = Parcel.obtain()
        it.writeToParcel(p, 0)
        p.writeString("end")
        p.setDataPosition(0)
        assertEquals(it, creator.createFromParcel(p))
        assertEquals("end", p.readString())
    }

    @Test fun parcelRoundTrips() {
        // Every relationship subtype is included so the creator must restore the right class.
        trip(IdRelationshipStatus.CREATOR, Strangers, RequestSent(Date(1)), RequestReceived(Date(2)), Friends(Date(3)))
        trip(IdPresenceStatus.CREATOR, IdPresenceStatus(true, "laser"), IdPresenceStatus(false, null))
        trip(IdProfile.CREATOR, IdProfile("a", null, "k", "u", true, false))
        trip(IdSeason.CREATOR, IdSeason("s", null))
        trip(IdInfo.CREATOR, IdInfo("a", "Ann", IdImage("k", "u")))
    }
}

class IdGameTest : SdkTest() {
    @Test fun isLinkable() {
        setUpSdk()
        val system = IdSystem("laser", null, null, true, null)
        val game = IdGame("laser", system, null)
        // Linkable only when the system is linkable and the game has no connected system yet.
        assertEquals(listOf(true, false, false), listOf(game, IdGame("laser", system.copy(linkable = false), null), IdGame("laser", system, IdConnectedSystem(o("{'game':'laser'}")))).map { it.isLinkable })
        val profile = SupercellId.sharedServices.profile()
        // With a profile present, a game listed among the profile's games is no longer linkable.
        profile.value = IdAccountProfile(listOf("magic"))
        assertTrue(game.isLinkable)
        profile.value = IdAccountProfile(listOf("laser"))
        assertFalse(game.isLinkable)
    }
}
