/*
 * An in-process publish-subscribe channel for ServiceEvents.
 */
package com.sellerex.id.util.services

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted [ServiceEvent] to every subscribed listener, synchronously on the posting
 * thread, in subscription order.
 */
class EventBus {
    /**
     * Copy-on-write lets a listener unsubscribe during a post; that post still reaches every
     * listener present when it began.
     */
    private val listeners = CopyOnWriteArrayList<(ServiceEvent) -> Unit>()

    fun subscribe(listener: (ServiceEvent) -> Unit) {
        // Subscribing the same listener twice has no effect.
        listeners.addIfAbsent(listener)
    }

    fun unsubscribe(listener: (ServiceEvent) -> Unit) {
        listeners.remove(listener)
    }

    fun post(event: ServiceEvent) {
        listeners.forEach { it(event) }
    }
}
