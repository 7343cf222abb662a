/*
 * A thin layer over the Deferred helpers. It starts background work or image fetches and routes
 * results to main-thread callbacks, holding UI owners weakly where an owner is given. Failures are
 * dropped except where a failure callback is passed.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Deferred
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL

/** Runs requests and hands their results to UI code on the main thread. */
internal object ApiRequestHelper {

    /** Calls [callback] with [owner] and the result, unless the owner is gone by then; failures are dropped. */
    fun <O : Any, T> run(deferred: Deferred<T>, owner: O, callback: (O, T) -> Unit) =
        deferred.handle(owner, callback) { _, _ -> }

    /** Like [run], but calls back even when [owner] is gone (or was null), with null. */
    fun <O : Any, T> execute(deferred: Deferred<T>, owner: O?, callback: (O?, T) -> Unit) {
        // A null owner gives an empty reference. Either way, on success the callback gets whatever
        // get() returns at that moment.
        val ref = WeakReference(owner)
        deferred.onMain({ callback(ref.get(), it) }, {})
    }

    fun <T> runInBackground(block: () -> T): Deferred<T> = runAsync(block)

    /** Fetches the image at [url]; [onSuccess] gets it on the main thread. */
    fun downloadBitmap(url: String, onSuccess: (Bitmap) -> Unit): Deferred<Bitmap> =
        fetch(url).also { it.onMain(onSuccess) {} }

    /** Calls [onError] on the main thread when [deferred] fails. */
    fun <T> fallback(deferred: Deferred<T>, onError: (Exception) -> Unit) = deferred.onMain({}, onError)

    /** Fetches the image at [url] for [imageLoader] (held weakly); one of the callbacks runs on the main thread. */
    fun loadImage(url: String, imageLoader: Any, onSuccess: (Bitmap) -> Unit, onError: () -> Unit) =
        fetch(url).handle(imageLoader, { _, bitmap -> onSuccess(bitmap) }, { _, _ -> onError() })

    /** Calls [callback] on the main thread once the remote configuration has loaded. */
    fun <T> onConfigLoaded(promise: Deferred<T>, callback: (T) -> Unit) = promise.onMain(callback) {}

    /**
     * Runs on a background thread. decodeStream returns null for data that is not an image, and
     * that becomes an IOException that fails the Deferred.
     */
    private fun fetch(url: String): Deferred<Bitmap> = runAsync {
        URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: throw IOException("Not an image: $url")
    }
}
