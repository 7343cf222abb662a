/*
 * Runs work on background threads and hands outcomes to the main thread. Both onMain and handle go
 * through deliver, which splits success from failure.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/** Where results are handed to UI code: the main thread. */
internal val mainScope = CoroutineScope(Dispatchers.Main)

/** Runs [block] on a background thread. */
internal fun <T> runAsync(block: () -> T): Deferred<T> = CoroutineScope(Dispatchers.Default).async { block() }

/** Calls [onSuccess] or [onFailure] on the main thread once this completes. */
internal fun <T> Deferred<T>.onMain(onSuccess: (T) -> Unit, onFailure: (Exception) -> Unit) {
    // Each call launches a separate main-thread coroutine that waits for this Deferred.
    mainScope.launch { deliver(onSuccess, onFailure) }
}

/** Waits for this and passes its value or failure on, in the caller's coroutine. */
internal suspend fun <T> Deferred<T>.deliver(onSuccess: (T) -> Unit, onFailure: (Exception) -> Unit) {
    val value = try {
        await()
    } catch (e: Exception) {
        // Cancellation is an Exception too, so a cancelled Deferred also reaches onFailure.
        return onFailure(e)
    }
    // This sits outside the try, so an exception thrown by onSuccess is not passed to onFailure.
    onSuccess(value)
}

/**
 * Calls back on the main thread with [owner] once this completes. The owner is held weakly: when
 * it is gone by then, nothing is called.
 */
internal fun <O : Any, T> Deferred<T>.handle(owner: O, onSuccess: (O, T) -> Unit, onFailure: (O, Exception) -> Unit) {
    val ref = WeakReference(owner)
    // The reference is read when the result arrives, not at call time.
    onMain({ value -> ref.get()?.let { onSuccess(it, value) } }, { e -> ref.get()?.let { onFailure(it, e) } })
}
