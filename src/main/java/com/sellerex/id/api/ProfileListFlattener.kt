/*
 * Parses each JSON array with IdSharedAccountProfile.parseList against the same account entries,
 * then concatenates the results in input order; an empty input list gives an empty list.
 */
package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdSharedAccountProfile
import org.json.JSONArray

class ProfileListFlattener(private val entries: List<IdAccount>) : (List<JSONArray>) -> List<IdSharedAccountProfile> {
    override fun invoke(data: List<JSONArray>): List<IdSharedAccountProfile> {
        return data.flatMap { jsonArray: JSONArray ->
            IdSharedAccountProfile.parseList(entries, jsonArray)
        }
    }
}
