/*
 * Checks each social API call against the stub server. setUp adds the profiles scid-cy and
 * scid-dan and sets the SDK up. Helpers await the calls and reduce batch results to per-id error
 * keys. Assertions check both the returned values and the requests the server recorded, with
 * batches traced at the limit of 2.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.IdFriend
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SdkTest
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.ShopItemStatus
import com.sellerex.id.util.Result
import kotlinx.coroutines.Deferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.SampleData.GAME

/** Every SocialApi call against the stand-in (FRIENDS_RESPOND_REQUEST_LIMIT and PROFILES_LIST_LIMIT are 2). */
class SocialApiTest : SdkTest() {
    /**
     * A getter, so each use reads the services current at that moment, including after a second
     * setUpSdk.
     */
    private val api get() = SupercellId.sharedServices.socialApi

    @Before
    fun setUp() {
        server.addProfile("scid-cy", "token-cy", "Cy")
        server.addProfile("scid-dan", null, "Dan")
        setUpSdk()
    }

    /**
     * Expects the call to fail with an ApiError and returns its key; on a success, the cast
     * throws.
     */
    private fun errorOf(deferred: Deferred<*>) = (runCatching { await(deferred) }.exceptionOrNull() as ApiError).error

    /** Each id's error key, or "ok". */
    private fun outcomes(results: Map<String, Result<*, Exception>>) =
        results.mapValues { (it.value as? Result.Failure)?.let { f -> (f.error as ApiError).error } ?: "ok" }

    /**
     * Three scids and three app accounts, so at the limit of 2 the call needs three batches.
     */
    private fun createRequests() = await(api.createFriendRequests(listOf("s1", "s2", "s3"), listOf("p1", "p2", "p3"), "search"))
        .let { outcomes(it.first) + outcomes(it.second) }

    @Test
    fun fetchProfileReturnsTheStoredProfile() {
        // scid-ann, the first sample account, is the current one after setUpSdk.
        val ann = await(api.fetchProfile())
        assertEquals(listOf("scid-ann", "Ann", "wizard:#FFFF8800:#FF0044AA"), listOf(ann.scid, ann.name, ann.avatarImage))
        // Logging in as scid-cy changes which profile fetchProfile returns.
        SupercellId.loginWithAccount(IdAccount("scid-cy", "token-cy", null, null, null))
        assertEquals("Cy", await(api.fetchProfile()).name)
    }

    @Test
    fun validateProfileNameReturnsTheName() {
        assertEquals(listOf("Annie", "Bob"), listOf("Annie", "Bob").map { await(api.validateProfileName(it)) })
        // Each validation is a separate request that carries the name field.
        assertEquals(listOf("Annie", "Bob"), server.received(VALIDATE).map { it.fields["name"] })
    }

    @Test
    fun refusedNameFailsWithTheServersErrorKey() {
        // The server refuses the name Rude with this key, and the call surfaces that key as the
        // ApiError key.
        server.refused["Rude"] = "profile_name_inappropriate"
        assertEquals("profile_name_inappropriate", errorOf(api.validateProfileName("Rude")))
    }

    @Test
    fun createFriendRequestsSendsTheBatchesWithAResultPerId() {
        assertEquals(listOf("s1", "s2", "s3", "p1", "p2", "p3").associateWith { "ok" }, createRequests())
        // Scids fill the batches first and app accounts continue in the same batch, so s3 and p1
        // share one request.
        assertEquals(
            listOf("""["s1","s2"] null""", """["s3"] ["p1"]""", """null ["p2","p3"]"""),
            server.received(CREATE).map { "${it.fields["scids"]} ${it.fields["appAccounts"]}" }.sorted(),
        )
        assertTrue(server.received(CREATE).all { it.fields["source"] == "search" })
    }

    @Test
    fun failedCreateBatchMarksOnlyItsIdsFailed() {
        // Fails only the batch whose request contains s3, which also carries p1.
        server.failNext(CREATE, "rate_limited", containing = "s3")
        val failed = mapOf("s3" to "rate_limited", "p1" to "rate_limited")
        assertEquals(listOf("s1", "s2", "s3", "p1", "p2", "p3").associateWith { failed[it] ?: "ok" }, createRequests())
    }

    @Test
    fun acceptFriendRequestsReturnsAProfilePerScid() {
        val results = await(api.acceptFriendRequests(listOf("scid-cy", "scid-dan", "scid-bob")))
        // scid-bob succeeds, but its profile has no name.
        assertEquals(mapOf("scid-cy" to "Cy", "scid-dan" to "Dan", "scid-bob" to null), results.mapValues { (it.value as Result.Success).value.name })
        // Three scids at the limit of 2 make two accept requests.
        assertEquals(2, server.received(ACCEPT).size)
    }

    @Test
    fun badAcceptEntryFailsAlone() {
        val results = await(api.acceptFriendRequests(listOf("scid-cy", "scid-zed", "scid-dan")))
        // scid-zed shares a batch with scid-cy, yet only scid-zed fails.
        assertEquals(mapOf("scid-cy" to "ok", "scid-zed" to "profile_not_found", "scid-dan" to "ok"), outcomes(results))
    }

    @Test
    fun rejectAndInviteReachTheServer() {
        // Rejects go out one request per scid, while the invite sends every scid in one request.
        listOf("scid-cy", "scid-dan").forEach { assertTrue(await(api.rejectFriendRequest(it))) }
        assertTrue(await(api.inviteToPlay(listOf("scid-cy", "scid-dan"))))
        assertEquals(listOf("scid-cy", "scid-dan"), server.received(REJECT).map { it.fields["scid"] })
        assertEquals("[\"scid-cy\",\"scid-dan\"]", server.received(INVITE).single().fields["scids"])
    }

    @Test
    fun friendProfilesComeInBatchesAndInOrder() {
        // Empty input gives empty lists and sends no request.
        assertEquals(emptyList<Any>(), await(api.fetchFriendProfiles(emptyList())) + await(api.fetchIngameFriendProfiles(emptyList())))
        assertTrue(server.received(LIST).isEmpty())

        val friends = await(api.fetchFriendProfiles(listOf("scid-dan", "scid-ann", "scid-cy").map(::IdFriend)))
        assertEquals(listOf("Dan", "Ann", "Cy"), friends.map { it.name })
        // The second in-game friend has no scid, so it gets no profile and is left out of the
        // requests.
        val ingame = listOf("scid-cy", null, "scid-dan", "scid-ann").mapIndexed { i, scid -> IdIngameFriend("LA-$i", "u$i", null, null, false, scid) }
        assertEquals(listOf("Cy", null, "Dan", "Ann"), await(api.fetchIngameFriendProfiles(ingame)).map { it.profile?.name })
        // Plain friend lookups send no format, while in-game ones ask for FULL. Each set of three
        // scids splits into a batch of one and a batch of two.
        assertEquals(
            listOf("""["scid-ann"] null""", """["scid-cy","scid-dan"] null""", """["scid-cy"] FULL""", """["scid-dan","scid-ann"] FULL"""),
            server.received(LIST).map { "${it.fields["scids"]} ${it.fields["format"]}" }.sorted(),
        )
    }

    @Test
    fun shopItemCallsChangeTheItemsStatus() {
        listOf("item-1", "item-2").forEach { server.addShopItem(it, GAME) }
        fun status(item: IdShopItem) = server.shopItems.getValue(item.id).getJSONObject("status").getString("status")

        // Donates a season pass to scid-bob and another to scid-cy.
        val donated = listOf("scid-bob", "scid-cy").map { await(api.donateItem(GAME, IdShopItem.ItemType.SEASON_PASS, it)) }
        assertEquals(listOf(ShopItemStatus.DonatePending("scid-bob"), ShopItemStatus.DonatePending("scid-cy")), donated.map { it.status })
        assertEquals(listOf("DONATE_PENDING", "DONATE_PENDING"), donated.map(::status))
        // Accepting the first item completes it; rejecting the second returns it to AVAILABLE on
        // the server.
        assertEquals(ShopItemStatus.ReceiveComplete, await(api.acceptShopItem(donated[0])).status)
        assertTrue(await(api.rejectShopItem(donated[1])))
        assertEquals(listOf("RECEIVE_COMPLETE", "AVAILABLE"), donated.map(::status))
    }

    @Test
    fun setProfileStoresTheChangeAndReturnsTheWarnings() {
        val response = await(api.setProfile("Annie", "knight:#FFFF8800:#FF0044AA", onlineStatusHidden = true, friendRequestsDisabled = false))
        assertEquals(listOf("friendRequestsDisabled_unchanged"), response.warnings)
        val stored = SupercellId.sharedServices.profileHolder.profileStore.getProfile()!!
        // The response, the local store and the server copy must all hold the new values.
        listOf(response.profile, stored, IdProfile(server.profiles.getValue("scid-ann"))).forEach {
            assertEquals(listOf("Annie", "knight:#FFFF8800:#FF0044AA", true, false), listOf(it.name, it.avatarImage, it.onlineStatusHidden, it.friendRequestsDisabled))
        }
    }

    @Test
    fun socialOffFailsEveryCallAndSendsNothing() {
        // Sets the SDK up again with social features off, on top of the setup done in setUp.
        setUpSdk(social = false)
        val item = IdShopItem(server.addShopItem("item-1", GAME))
        listOf(
            api.fetchProfile(), api.validateProfileName("Ann"), api.setProfile(name = "Annie"),
            api.rejectFriendRequest("scid-cy"), api.inviteToPlay(listOf("scid-cy")),
            api.fetchFriendProfiles(listOf(IdFriend("scid-cy"))),
            api.fetchIngameFriendProfiles(listOf(IdIngameFriend("LA-1", "u1", null, null, false, "scid-cy"))),
            api.batchFetch(listOf("scid-cy"), "FULL", null) { it },
            api.donateItem(GAME, IdShopItem.ItemType.SEASON_PASS, "scid-cy"), api.acceptShopItem(item), api.rejectShopItem(item),
        ).forEach { assertEquals("social_feature_disabled", errorOf(it)) }
        // Batched calls fail per id instead of failing the whole Deferred.
        val batched = createRequests() + outcomes(await(api.acceptFriendRequests(listOf("scid-cy"))))
        assertEquals(setOf("social_feature_disabled"), batched.values.toSet())
        // Only configuration fetches reached the server, so none of the disabled calls sent a
        // request.
        assertEquals(setOf("/api/config/v1/get"), server.received.map { it.path }.toSet())
    }

    private companion object {
        const val VALIDATE = "/api/social/v1/profile.validate"
        const val CREATE = "/api/social/v2/friends.createRequest"
        const val ACCEPT = "/api/social/v1/friends.acceptRequest"
        const val REJECT = "/api/social/v1/friends.rejectRequest"
        const val INVITE = "/api/social/v1/ingame.invitetoplay"
        const val LIST = "/api/social/v1/profiles.list"
    }
}
