package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdAccountInfo
import com.sellerex.id.model.IdImage
import org.json.JSONArray

/**
 * Matches the parsed account entries to the given accounts by supercell id, using an
 * empty entry for accounts without a match.
 */
class IdAccountMerger(private val accounts: List<IdAccount>)
    : (List<JSONArray>) -> List<IdAccountInfo> {
    override fun invoke(data: List<JSONArray>) =
        data.flatMap { IdAccountInfo.parse(accounts, it) }.associate {
            // If two parsed entries share a supercell id, the later one wins.
            it.account.supercellId to it
        }.let { map ->
            accounts.map {
                // The result keeps the order and size of accounts, and parsed entries for other
                // ids are dropped.
                map.getOrElse(it.supercellId) { IdAccountInfo(it, null, IdImage.empty, null) }
            }
        }
}
