/*
 * Requests the profiles list endpoint for the given scids with the stored format and access token,
 * and maps the deferred result to the profiles array.
 */
package com.sellerex.id.api

import com.sellerex.id.util.mapResult
import com.sellerex.id.util.mapOfNotNull
import kotlinx.coroutines.Deferred
import org.json.JSONArray

internal class ProfilesListRequest(private val api: SocialApi, private val format: String?, private val accessToken: String?) : (List<String>) -> Deferred<JSONArray> {
    override fun invoke(scids: List<String>): Deferred<JSONArray> {
        // The scids are sent as one JSON string, so ["a","b"] becomes the text ["a","b"]; the data
        // step has to run before the "profiles" lookup.
        return mapResult(mapResult(this.api.request("/api/social/v1/profiles.list", mapOfNotNull("scids" to JSONArray(scids).toString(), "format" to format), this.accessToken), ProfileResponseDataRef(this.api)), ProfilesArrayExtractor)
    }
}
