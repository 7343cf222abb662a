/*
 * Groups the per-setup services that screens share, together with the small helpers they use. The
 * context, base URL and game id given to the constructor flow into Configuration, ImageLoader, the
 * request producer and the social API. The mutable state lives in three places: the profile
 * LiveData, currentAccount and the ProfileStore, which the login code replaces or clears.
 * UrlProvider reads the entry object's configuration promise, so it can deliver URLs only after
 * setup has started that load.
 */
package com.sellerex.id

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.sellerex.id.api.SocialApi
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.model.IdProfile
import com.sellerex.id.util.services.EventBus
import com.sellerex.id.util.services.RequestProducer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import java.io.IOException
import java.util.Collections

/**
 * The services the screens use, built by the entry object's setup from the API URL and game id.
 */
internal class SharedServices(context: Context, apiUrl: String, gameId: String, socialFeatureEnabled: Boolean) {

    val config = Configuration(gameId, socialFeatureEnabled)

    val analytics = Analytics()

    val imageLoader = ImageLoader(context)

    /**
     * Handed out through profile() as the LiveData itself, so callers can both observe it and set
     * it.
     */
    private val profile = MutableLiveData<IdAccountProfile?>()

    /** The current account's profile, null until someone sets it. */
    fun profile(): MutableLiveData<IdAccountProfile?> = profile

    val profileHolder = ProfileHolder()

    /** The account logged in with through loginWithAccount, null before that. */
    @Volatile
    var currentAccount: IdAccount? = null

    /**
     * Built with defaults, so isYoungPlayer is false.
     */
    val playerInfo = PlayerInfo()

    val urlProvider = UrlProvider()

    /**
     * The request producer and the social API get the same base URL and game id that setup
     * received.
     */
    val requestProducer = RequestProducer(apiUrl, gameId)

    val socialApi = SocialApi(apiUrl, gameId)

    val eventBus = EventBus()
}

/** The host's settings for this game. */
internal class Configuration(val game: String, val socialFeatureEnabled: Boolean) {
    /** True when any saved account holds a token. */
    val hasGameAccountToken: Boolean get() = SupercellId.accounts.any { it.scidToken.isNotEmpty() }
}

/**
 * Records each tracking call as one line of text in [events] (for example
 * `event: Settings | click | Confirm logout | prefix` or `screen: Saved Credentials`).
 */
internal class Analytics {
    /**
     * A synchronized list, so single adds from different threads don't corrupt it. Iterating it
     * still needs a lock on the list itself.
     */
    internal val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun trackEvent(category: String, action: String? = null, label: String? = null, value: Long? = null, prefix: Boolean = false) {
        // listOfNotNull drops absent parts. Example: trackEvent("Settings", label = "Back")
        // records "event: Settings | Back", and prefix = true appends the word prefix at the end.
        val parts = listOfNotNull(category, action, label, value?.toString(), "prefix".takeIf { prefix })
        events.add("event: " + parts.joinToString(" | "))
    }

    fun track(screen: String) {
        events.add("screen: $screen")
    }
}

/** Loads the PNG assets by file name; each asset is decoded once. */
internal class ImageLoader(private val context: Context) {
    /**
     * Cache keyed by asset name, guarded by the synchronized block in load. A missing asset is
     * never stored, so each later load tries to decode it again.
     */
    private val bitmaps = HashMap<String, Bitmap>()

    /** Calls [callback] at once, on this thread, with the asset [name] (null when it is missing) and the name. */
    fun load(name: String, callback: (Drawable?, String) -> Unit) {
        val bitmap = synchronized(bitmaps) {
            bitmaps[name] ?: decode(name)?.also { bitmaps[name] = it }
        }
        // Every call wraps the shared cached bitmap in a new BitmapDrawable, and the callback runs
        // outside the lock.
        callback(bitmap?.let { BitmapDrawable(context.resources, it) }, name)
    }

    private fun decode(name: String): Bitmap? =
        try {
            // An IOException, such as a missing asset, yields null; decodeStream also returns null
            // for data it can't decode.
            context.assets.open(name).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
}

/**
 * Holds only the profile store, which loginWithAccount clears when the current account's id
 * changes.
 */
internal class ProfileHolder {
    val profileStore = ProfileStore()
}

/** The own profile as last fetched or set. */
internal class ProfileStore {
    /**
     * Volatile so that a profile set on one thread is seen by readers on others; no other locking
     * is used.
     */
    @Volatile
    private var profile: IdProfile? = null

    fun getProfile(): IdProfile? = profile

    fun setProfile(profile: IdProfile?) {
        this.profile = profile
    }
}

internal class PlayerInfo(val isYoungPlayer: Boolean = false)

/** Gives out the URLs the remote configuration holds. */
internal class UrlProvider {
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread completes the
     * load.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Calls [callback] on the main thread with the URL under [key] once the remote configuration
     * has loaded; never when the load fails or the key holds no URL.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun register(key: String, callback: (String) -> Unit) {
        // Before setup there is no promise, and the callback is dropped without a call.
        val promise = SupercellId.remoteConfigurationPromise ?: return
        // invokeOnCompletion also runs at once when the load has already finished, so late
        // registrations still get their URL.
        promise.invokeOnCompletion { error ->
            if (error == null) {
                // A missing key, or null json, gives an empty string, and nothing is posted.
                val url = promise.getCompleted().json?.optString(key).orEmpty()
                if (url.isNotEmpty()) mainHandler.post { callback(url) }
            }
        }
    }
}
