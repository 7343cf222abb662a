/*
 * Splits a batch response into two result maps, one keyed by scid and one by player id, so callers
 * can tell for each entry whether it passed SocialApi.checkResponse.
 */
package com.sellerex.id.api

import com.sellerex.id.util.Result
import org.json.JSONObject

/**
 * Maps every entry of the "scids" and "appAccounts" objects to a success, or to the
 * exception thrown while reading or checking that entry.
 */
internal class ScidAccountResultParser(
    private val client: SocialApi,
    private val source: String
) : (JSONObject) -> Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>> {
    override fun invoke(data: JSONObject): Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>> {
        // optJSONObject returns null when the key is missing or is not an object, which leads to
        // an empty map rather than an error.
        val scidsData = data.optJSONObject("scids")
        val scidResults: Map<String, Result<Boolean, Exception>> = if (scidsData != null) {
            // For example, {"scids":{"a":{...},"b":5}} gives "b" a Failure holding a
            // JSONException, and gives "a" a Success if checkResponse does not throw.
            scidsData.keys().asSequence().associateWith { scid ->
                try {
                    // Any exception here, from getJSONObject or from checkResponse, becomes that
                    // entry's Failure instead of aborting the whole batch.
                    val response = scidsData.getJSONObject(scid)
                    SocialApi.checkResponse(response)
                    Result.Success(true)
                } catch (e: Exception) {
                    Result.Failure(e)
                }
            }
        } else {
            emptyMap()
        }
        val playerIdsData = data.optJSONObject("appAccounts")
        val playerIdResults: Map<String, Result<Boolean, Exception>> = if (playerIdsData != null) {
            // Player ids get the same per-entry handling as scids.
            playerIdsData.keys().asSequence().associateWith { playerId ->
                try {
                    val response = playerIdsData.getJSONObject(playerId)
                    SocialApi.checkResponse(response)
                    Result.Success(true)
                } catch (e: Exception) {
                    Result.Failure(e)
                }
            }
        } else {
            emptyMap()
        }
        return Pair(scidResults, playerIdResults)
    }
}
