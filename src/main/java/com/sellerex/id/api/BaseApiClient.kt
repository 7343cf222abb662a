/*
 * Sends form-encoded POST requests on the IO dispatcher and unwraps the JSON envelope the backend
 * answers with. request returns a Deferred at once, and callers chain handleResponse or
 * handleResponseData onto its result. Those handlers throw ApiError when ok is false. reconfigure
 * affects only requests made after it, because request copies the URL and game id before starting.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Posts form fields to the backend at the configured URL and reads its response envelope:
 * `{"ok": true, "data": {...}, "warnings": [...]}` or `{"ok": false, "error": "error_key"}`.
 */
open class BaseApiClient(private var url: String, private var gameId: String?) : ResponseHandler {

    fun reconfigure(url: String, gameId: String?) {
        this.url = url
        this.gameId = gameId
    }

    /**
     * POSTs [data] (null values left out) to the base URL plus [url], with the token
     * ([accessToken], else the current account's) and the game id as headers. HTTP failures and
     * answers that are not JSON fail the result.
     */
    open fun request(url: String, data: Map<String, String?>? = null, accessToken: String? = null): Deferred<JSONObject> {
        // The address, game id and token are captured on the caller's thread, so a later
        // reconfigure or login doesn't alter a request already made.
        val address = this.url + url
        val gameId = gameId
        val token = accessToken ?: SupercellId.sharedServices.currentAccount?.scidToken
        // Example: {"a": "x y", "b": null} becomes a=x+y, with b left out, because URLEncoder
        // writes spaces as +.
        val body = data.orEmpty().entries
            .filter { it.value != null }
            .joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }

        // GlobalScope ties the request to no lifecycle, so it runs to its end even if the caller
        // is gone; its exceptions surface on await.
        return GlobalScope.async(Dispatchers.IO) {
            val connection = URL(address).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // A null or empty token sends no Authorization header.
                if (!token.isNullOrEmpty()) connection.setRequestProperty("Authorization", "Bearer $token")
                if (gameId != null) connection.setRequestProperty("X-Game-Id", gameId)
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Only 2xx answers are read; any other status fails with an IOException naming the
                // code and the relative path.
                if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} from $url")
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        }
    }

    override fun handleResponse(json: JSONObject): JSONObject = checkResponse(json)

    /**
     * Throws JSONException when a successful reply has no data object.
     */
    override fun handleResponseData(json: JSONObject): JSONObject = handleResponse(json).getJSONObject("data")

    /** The response data and the warning strings sent with it. */
    fun handleResponseDataWithWarnings(json: JSONObject): Pair<JSONObject, List<String>> {
        // A reply without a warnings array gives an empty warning list.
        val warnings = json.optJSONArray("warnings") ?: JSONArray()
        return handleResponseData(json) to List(warnings.length()) { warnings.getString(it) }
    }

    companion object {
        /** Returns [json] when "ok" is true, otherwise throws [ApiError] with its "error" key. */
        fun checkResponse(json: JSONObject): JSONObject {
            // A missing or non-true ok counts as failure, and a missing error key becomes
            // "generic".
            if (!json.optBoolean("ok")) throw ApiError(json.optString("error", "generic"))
            return json
        }
    }
}
