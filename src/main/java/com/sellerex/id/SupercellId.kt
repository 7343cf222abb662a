/*
 * Keeps the SDK's process-wide state and the list of saved accounts. setup does four things: it
 * stores the application context, reloads the accounts from shared preferences, builds fresh
 * SharedServices and starts the configuration request. That request's result is stored in
 * remoteConfiguration when it arrives. loginWithAccount and forgetAccount change the in-memory
 * list and then rewrite the whole list to preferences. Both use the lateinit context and
 * sharedServices, so setup must run first.
 */
package com.sellerex.id

import android.content.Context
import com.sellerex.id.api.BaseApiClient
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.then
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's entry object. The host calls [setup] once before showing any screen; the screens read
 * the services, the remote configuration and the saved accounts from here.
 */
object SupercellId {
    /**
     * Name of the preferences file and the key that holds all accounts as one JSON array string.
     */
    private const val PREFERENCES = "com.sellerex.id"
    private const val ACCOUNTS_KEY = "accounts"

    /** The application context, for assets and preferences. */
    internal lateinit var context: Context
        private set

    internal lateinit var sharedServices: SharedServices
        private set

    /** Empty until the load that [setup] starts has completed. */
    @Volatile
    internal var remoteConfiguration: RemoteConfiguration = RemoteConfiguration(null)
        private set

    /** The pending load of the remote configuration, started by [setup]. */
    internal var remoteConfigurationPromise: Deferred<RemoteConfiguration>? = null
        private set

    /** The accounts saved on this device, oldest first. */
    @Volatile
    internal var accounts: List<IdAccount> = emptyList()
        private set

    /**
     * Configures the SDK: the backend at [apiUrl], this game's [gameId] and whether the social
     * features are on. Reads the saved accounts back and starts loading the remote configuration.
     * A later call configures everything anew.
     */
    fun setup(context: Context, apiUrl: String, gameId: String, socialFeatureEnabled: Boolean) {
        // Only the application context is kept, so an activity passed in is not retained here.
        this.context = context.applicationContext
        // readAccounts reads through context, so the context has to be assigned first.
        accounts = readAccounts()
        sharedServices = SharedServices(this.context, apiUrl, gameId, socialFeatureEnabled)
        // Reset so that a repeated setup doesn't serve the previous configuration while the new
        // load runs.
        remoteConfiguration = RemoteConfiguration(null)

        val client = BaseApiClient(apiUrl, gameId)
        // remoteConfiguration is replaced only in the last step, after handleResponseData has
        // accepted the reply's envelope.
        remoteConfigurationPromise = client.request("/api/config/v1/get")
            .then(client::handleResponseData)
            .then { json ->
                RemoteConfiguration(json).also { remoteConfiguration = it }
            }
    }

    /**
     * Saves [account], in place of a saved account with its id, and makes it the current account.
     * The stored profile is cleared when the current account's id changes.
     */
    fun loginWithAccount(account: IdAccount) {
        // Accounts match by supercellId only. Example: with saved [A, B], logging in with a new
        // token for B gives [A, B'], while an unknown C gives [A, B, C].
        val index = accounts.indexOfFirst { it.supercellId == account.supercellId }
        accounts = if (index < 0) accounts + account else accounts.toMutableList().also { it[index] = account }
        writeAccounts(accounts)
        // The check runs before currentAccount changes. Logging in again with the same id keeps
        // the stored profile; a different id clears it, so another account's profile isn't shown.
        if (sharedServices.currentAccount?.supercellId != account.supercellId) {
            sharedServices.profileHolder.profileStore.setProfile(null)
        }
        sharedServices.currentAccount = account
    }

    /** Drops the saved account with [account]'s id. */
    internal fun forgetAccount(account: IdAccount) {
        // Only the saved list changes; currentAccount stays as it is.
        accounts = accounts.filterNot { it.supercellId == account.supercellId }
        writeAccounts(accounts)
    }

    private fun readAccounts(): List<IdAccount> {
        // With nothing saved the list is empty. A stored string that is not a valid account array
        // throws JSONException out of setup.
        val saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ACCOUNTS_KEY, null)
            ?: return emptyList()
        val array = JSONArray(saved)
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            IdAccount(
                json.getString("supercellId"),
                json.getString("scidToken"),
                json.optStringOrNull("email"),
                json.optStringOrNull("phone"),
                json.optStringOrNull("playerId"),
            )
        }
    }

    /**
     * The whole list is rewritten on every change, and apply() writes to disk asynchronously.
     */
    private fun writeAccounts(accounts: List<IdAccount>) {
        val array = JSONArray()
        accounts.forEach {
            array.put(
                JSONObject()
                    .put("supercellId", it.supercellId)
                    .put("scidToken", it.scidToken)
                    .put("email", it.email)
                    .put("phone", it.phone)
                    .put("playerId", it.playerId)
            )
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(ACCOUNTS_KEY, array.toString())
            .apply()
    }

    /**
     * isNull is true for a missing key and for JSON null, so both read as null. JSONObject.put
     * with a null value removes the key, so absent email, phone or playerId come back as null.
     */
    private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)
}
