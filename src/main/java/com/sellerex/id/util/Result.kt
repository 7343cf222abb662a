/*
 * Nothing on the unused side lets a Success or a Failure stand for any Result.
 */
package com.sellerex.id.util

/**
 * The outcome of one item of a batch: its [Success.value] or its [Failure.error].
 */
sealed class Result<out T, out E> {
    data class Success<out T>(val value: T) : Result<T, Nothing>()

    data class Failure<out E>(val error: E) : Result<Nothing, E>()
}
