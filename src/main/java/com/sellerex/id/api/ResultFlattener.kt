/*
 * Merges a list of pairs of scid and player-id result maps into one pair of maps.
 */
package com.sellerex.id.api

import com.sellerex.id.util.Result

internal object ResultFlattener : (List<Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>>>) -> Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>> {
    override fun invoke(data: List<Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>>>): Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>> {
        // toMap keeps the last result for a key that repeats across pairs, and an empty list
        // yields two empty maps.
        return Pair(data.flatMap { it.first.toList() }.toMap(),
            data.flatMap { it.second.toList() }.toMap())
    }
}
