/*
 * Small combinators on Deferred: mapping, recovery, a map builder that drops nulls, and a callback
 * form. The async ones run Unconfined in GlobalScope, so they continue on whichever thread
 * completes the awaited Deferred. For example, mapOfNotNull("a" to 1, "b" to null) gives {a=1}.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * The value of this Deferred passed through [f]. A failure of this Deferred or of [f] fails the
 * result.
 */
fun <T, R> Deferred<T>.then(f: (T) -> R): Deferred<R> =
    GlobalScope.async(Dispatchers.Unconfined) { f(this@then.await()) }

/**
 * [then] in call form.
 */
fun <T, R> mapResult(deferred: Deferred<T>, f: (T) -> R): Deferred<R> = deferred.then(f)

/**
 * The value of this Deferred, or the value [f] makes from its failure.
 */
fun <T> Deferred<T>.recover(f: (Exception) -> T): Deferred<T> =
    GlobalScope.async(Dispatchers.Unconfined) {
        // Catches Exception, so a cancelled source is also recovered through f.
        try {
            this@recover.await()
        } catch (e: Exception) {
            f(e)
        }
    }

/**
 * A map of the pairs whose value is not null.
 */
fun <K, V : Any> mapOfNotNull(vararg pairs: Pair<K, V?>): Map<K, V> =
    pairs.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

/**
 * Calls [onResultListener] with the value or [onFailureListener] with the failure, on the main
 * Looper. [tag] names the caller.
 */
fun <T> Deferred<T>.request(tag: Any, onResultListener: (T) -> Unit, onFailureListener: (Exception) -> Unit) =
    onMain(onResultListener, onFailureListener)
