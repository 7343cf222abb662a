/*
 * Turns several JSON arrays into one profile list by parsing each with
 * IdPublicProfile.fromJsonArray and concatenating the results.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONArray

/**
 * Collects public profiles from several JSON arrays into one list.
 */
internal object PublicProfilesFlattener : (List<JSONArray>) -> List<IdPublicProfile> {

    /**
     * Profiles that appear in more than one array are kept each time; none are merged.
     */
    override fun invoke(data: List<JSONArray>): List<IdPublicProfile> {
        val list = mutableListOf<IdPublicProfile>()
        for (array in data) {
            // Results are appended in input order; an empty input list gives an empty result.
            list += IdPublicProfile.fromJsonArray(array)
        }
        return list
    }
}
