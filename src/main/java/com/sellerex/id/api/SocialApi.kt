/*
 * Wraps the social and inventory HTTP endpoints. Each public method builds a path and a string
 * form map, sends it through request, and chains then steps that turn the JSON answer into a
 * model. request is overridden so that, while the shared config reports the social feature off,
 * every call fails with an ApiError and never reaches the base client. Bulk calls split their ids
 * into batches sized by remote configuration, build one request per batch, and join them in a
 * GlobalScope coroutine before merging the results.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.model.IdSetProfileResponse
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.Result
import com.sellerex.id.util.mapOfNotNull
import com.sellerex.id.util.recover
import com.sellerex.id.util.then
import kotlin.math.max
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.json.JSONArray
import org.json.JSONObject

open class SocialApi(url: String, gameId: String?) : BaseApiClient(url, gameId) {

    /**
     * Lets callers use the base client's checkResponse without holding an instance.
     */
    companion object { fun checkResponse(json: JSONObject) = BaseApiClient.checkResponse(json) }

    /**
     * Delegates to reconfigure, so the same instance can be pointed at another server or game id.
     */
    fun configure(url: String, gameId: String?) = reconfigure(url, gameId)

    /**
     * Marked final so subclasses cannot skip the feature check. When the feature is off, the
     * caller gets a deferred that has already failed.
     */
    final override fun request(url: String, data: Map<String, String?>?, accessToken: String?): Deferred<JSONObject> {

        return if (SupercellId.sharedServices.config.socialFeatureEnabled) {
            super.request(url, data, accessToken)

        } else {
            val deferred = CompletableDeferred<JSONObject>()
            deferred.completeExceptionally(ApiError("social_feature_disabled"))
            deferred
        }
    }

    fun fetchProfile(): Deferred<IdProfile> {

        return request("/api/social/v1/profile.get")
            .then(::handleResponseData)
            .then(::IdProfile)
    }

    /**
     * Resolves to the name that was sent once handleResponse accepts the answer. The answer body
     * itself is not used.
     */
    fun validateProfileName(name: String): Deferred<String?> {

        return request("/api/social/v1/profile.validate", data = mapOf("name" to name))
            .then(::handleResponse)
            .then { name }
    }

    /**
     * Sets the given fields of the own profile (avatar, name, online status, friend requests); the
     * stored profile takes the answer.
     */
    fun setProfile(
        name: String? = null,
        avatarImage: String? = null,
        onlineStatusHidden: Boolean? = null,
        friendRequestsDisabled: Boolean? = null,
    ): Deferred<IdSetProfileResponse> {

        // Booleans are sent as their toString form, true or false. If profileStore is null, the
        // safe call skips storing, but the response is still returned.
        return request(
            "/api/social/v1/profile.set",
            mapOfNotNull(
                "name" to name,
                "avatarImage" to avatarImage,
                "onlineStatusHidden" to onlineStatusHidden?.toString(),
                "friendRequestsDisabled" to friendRequestsDisabled?.toString(),
            ),
        )
            .then(ResponseDataWithWarningsRef(this))
            .then(IdProfileResultFactory)
            .then { response -> response.also { SupercellId.sharedServices.profileHolder.profileStore?.setProfile(it.profile) } }
    }

    /**
     * action is the endpoint path itself. The result resolves to true once handleResponse accepts
     * the answer.
     */
    fun sendScidRequest(destinationScid: String, action: String): Deferred<Boolean> {

        return request(action, mapOf("scid" to destinationScid))
            .then(::handleResponse)
            .then { true }
    }

    fun rejectFriendRequest(scid: String): Deferred<Boolean> {

        return sendScidRequest(scid, "/api/social/v1/friends.rejectRequest")
    }

    fun createFriendRequests(
        allScids: List<String>,
        allPlayerIds: List<String>,
        type: String?,
    ): Deferred<Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>>> {

        // A missing remote value falls back to 50, and max keeps the limit at least 1, because
        // chunked throws for sizes of 0 or below.
        val requestLimit = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.FRIENDS_RESPOND_REQUEST_LIMIT)
        val limit = max(1, requestLimit?.toInt() ?: 50)

        // Batches are filled with scids first, then topped up with player ids up to the limit
        val batches = allScids
            .chunked(limit)
            .map { it to allPlayerIds.take(limit - it.size) }
            .let { scidChunks ->
                val playerIdsTaken = scidChunks.lastOrNull()?.second?.size ?: 0
                // Example with limit 50, 120 scids and 70 player ids: the batches are (50,0),
                // (50,0) and (20,30). The 30 ids taken are dropped, and the remaining 40 become
                // one batch (0,40). With no scids, lastOrNull is null, so nothing is dropped.
                val filteredAppAccountIds = allPlayerIds.drop(playerIdsTaken)
                scidChunks + filteredAppAccountIds.chunked(limit).map { emptyList<String>() to it }
            }

        val requests = batches.map { (scidList, accountIds) ->

            val scidArray = if (scidList.isNotEmpty()) JSONArray(scidList).toString() else null
            // A batch that holds only one kind of id passes null for the other key.
            val appAccountsArray = if (accountIds.isNotEmpty()) JSONArray(accountIds).toString() else null

            // The recover step maps every scid and account id of this batch to a Failure carrying
            // the error.
            request(
                "/api/social/v2/friends.createRequest",
                mapOfNotNull(
                    "scids" to scidArray,
                    "appAccounts" to appAccountsArray,
                    "source" to type,
                ),
            )
                .then(::handleResponseData)
                .then(ScidAccountResultParser(this, type.orEmpty()))
                .recover { error ->

                    scidList.associateWith { Result.Failure(error) } to
                        accountIds.associateWith { Result.Failure(error) }
                }
        }

        // awaitAll fails as soon as any deferred fails, which is why each batch recovers its own
        // errors above. Results arrive in batch order before ResultFlattener merges them.
        return GlobalScope.async {

            requests.awaitAll()
        }
            .then(ResultFlattener)
    }

    fun acceptFriendRequests(
        allScids: List<String>,
    ): Deferred<Map<String, Result<IdPublicProfile, Exception>>> {

        val requestLimit = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.FRIENDS_RESPOND_REQUEST_LIMIT)
        val limit = max(1, requestLimit?.toInt() ?: 50)

        val requests = allScids.chunked(limit) { scids ->

            // chunked() reuses the list it passes in, so keep a copy for the error handler
            val scidChunk = scids.toList()

            request(
                "/api/social/v1/friends.acceptRequest",
                mapOf("scids" to JSONArray(scidChunk).toString()),
            )
                .then(::handleResponseData)
                .then { data: JSONObject ->

                    buildMap<String, Result<IdPublicProfile, Exception>> {

                        // Each key of the data object gets its own entry. A key whose object fails
                        // handleResponseData or parsing becomes a Failure while the others still
                        // succeed, and scids the server leaves out get no entry.
                        data.keys().forEach { key ->

                            put(
                                key,
                                try {

                                    Result.Success(IdPublicProfile(handleResponseData(data.getJSONObject(key))))

                                } catch (ex: Exception) {

                                    Result.Failure(ex)
                                },
                            )
                        }
                    }

                }.recover { error -> scidChunk.associateWith { Result.Failure(error) } }
        }

        // Chunk maps are merged with toMap, so if a scid appears in two chunks, the later chunk's
        // entry wins.
        return GlobalScope.async {

            requests.awaitAll()
        }.then { results -> results.flatMap { it.toList() }.toMap() }
    }

    fun inviteToPlay(
        scids: Collection<String>,
    ): Deferred<Boolean> {

        // All scids go into one request as a JSON array string, with no batching by limit.
        return request(
            "/api/social/v1/ingame.invitetoplay",
            mapOf("scids" to JSONArray(scids).toString()),
        )
            .then(::handleResponse)
            .then { true }
    }

    fun fetchFriendProfiles(friends: List<IdFriend>): Deferred<List<IdPublicProfile>> {

        // Returns at once with an empty list and makes no network call.
        if (friends.isEmpty()) return CompletableDeferred(emptyList())

        val scids = friends.map { it.scid }
        return batchFetch(scids, "FULL", null, PublicProfilesFlattener)
    }

    fun fetchIngameFriendProfiles(ingameFriends: List<IdIngameFriend>): Deferred<List<IdIngameFriendInfo>> {

        if (ingameFriends.isEmpty()) return CompletableDeferred(emptyList())

        // Friends without a supercellId are left out of the request, but the full list is handed
        // to IngameFriendMapper. If none have an id, the transform receives an empty list.
        val scids = ingameFriends.mapNotNull { it.supercellId }
        return batchFetch(scids, null, null, IngameFriendMapper(ingameFriends))
    }

    fun <T> batchFetch(
        scids: Collection<String>,
        format: String?,
        accessToken: String?,
        transform: (List<JSONArray>) -> T,
    ): Deferred<T> {

        // Uses its own limit key, with the same fallback of 50 and floor of 1.
        val requestLimit = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.PROFILES_LIST_LIMIT)
        val limit = max(1, requestLimit?.toInt() ?: 50)

        // chunked's transform turns each chunk into one ProfilesListRequest call that yields a
        // deferred JSONArray. For example, 120 scids with a limit of 50 make three requests.
        val deferreds = scids
            .chunked(limit, ProfilesListRequest(this, format, accessToken))

        // No batch recovers here, so one failed batch fails the whole result.
        return GlobalScope.async {

            deferreds.awaitAll()

        }.then(transform)
    }

    fun donateItem(
        game: String,
        type: IdShopItem.ItemType,
        scid: String,
    ): Deferred<IdShopItem> {

        // The changed item is read from the item key of the response data. A missing key makes
        // getJSONObject throw JSONException.
        return request(
            "/api/inventory/v1/items.donate",
            mapOf(
                "application" to game,
                "itemType" to type.value,
                "scid" to scid,
            ),
        )
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then(::IdShopItem)
    }

    fun acceptShopItem(
        shopItem: IdShopItem,
    ): Deferred<IdShopItem> {

        // Same item extraction as donateItem, keyed by the shop item's id.
        return request(
            "/api/inventory/v1/items.accept",
            mapOf("itemId" to shopItem.id),
        )
            .then(::handleResponseData)
            .then { it.getJSONObject("item") }
            .then(::IdShopItem)
    }

    fun rejectShopItem(
        shopItem: IdShopItem,
    ): Deferred<Boolean> {

        // Resolves to true once handleResponse accepts the answer. No item is returned.
        return request(
            "/api/inventory/v1/items.reject",
            mapOf("itemId" to shopItem.id),
        )
            .then(::handleResponse)
            .then { true }
    }
}
