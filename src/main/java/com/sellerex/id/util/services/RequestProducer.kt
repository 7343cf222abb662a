/*
 * Issues account API calls through its own BaseApiClient, built from the server URL and the game
 * id.
 */
package com.sellerex.id.util.services

import com.sellerex.id.api.BaseApiClient
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * Sends the account requests, which work whether or not the social features are on.
 */
class RequestProducer(url: String, gameId: String?) {
    private val client = BaseApiClient(url, gameId)

    /** Registers [email]; the result is the response data. */
    fun registerEmail(email: String, phone: String?, acceptsMarketing: Boolean): Deferred<JSONObject> {
        return client.request(
            "/api/account/v1/register.email",
            mapOf("email" to email, "phone" to phone, "acceptsMarketing" to acceptsMarketing.toString()),
        )
            .then(client::handleResponseData)
    }
}
