package com.sellerex.id.api

import com.sellerex.id.util.Result

/**
 * Marks every given scid and player id as failed with the same error.
 */
private class AccountErrorMapper(
    private val scidList: List<String>,
    private val playerIdList: List<String>
) : (Exception) -> Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>> {
    override fun invoke(error: Exception): Pair<Map<String, Result<Boolean, Exception>>, Map<String, Result<Boolean, Exception>>> {
        // Both maps hold the same error instance, and a duplicated id keeps a single entry.
        return Pair(scidList.associate { it to Result.Failure(error) }, playerIdList.associate { it to Result.Failure(error) })
    }
}
