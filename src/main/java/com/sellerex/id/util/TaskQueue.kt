/*
 * Serialises delivery of deferred results: each add chains a main-scope coroutine onto the one
 * before it.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Takes deferred results and reports each on the main thread to [onSuccess] or [onFailure], in the
 * order they were added, so a later result is never overwritten by an earlier one.
 */
internal class TaskQueue<T>(private val onSuccess: (T) -> Unit, private val onFailure: (Exception) -> Unit) {

    private var last: Job? = null

    fun add(task: Deferred<T>) {
        val previous = last
        last = mainScope.launch {
            // Waiting on the previous job keeps delivery in add order even when a later task
            // completes first.
            previous?.join()
            task.deliver(onSuccess, onFailure)
        }
    }
}
