/*
 * Matches shared-account profile JSON to local IdAccount objects by scid. parseList groups the
 * given accounts by supercellId, then builds one profile per JSON object. Each profile gets every
 * account whose supercellId equals the object's scid, plus its name, image and connected systems.
 * Objects with no matching account or a missing required field are dropped.
 */
package com.sellerex.id.model

import com.sellerex.id.IdAccount

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdSharedAccountProfile private constructor(
    val accounts: List<IdAccount>,
    val scid: String,
    val name: String?,
    val image: IdImage,
    val connectedSystems: List<IdConnectedSystem>
) {
    companion object {
        internal fun parseList(
            accounts: List<IdAccount>,
            data: JSONArray
        ): List<IdSharedAccountProfile> {
            // groupBy keeps duplicates, so two accounts sharing one supercellId both end up in
            // that profile's list.
            val accountsMap = accounts.groupBy { it.supercellId }
            val ret = mutableListOf<IdSharedAccountProfile>()
            (0 until data.length()).forEach {
                try {
                    data.optJSONObject(it)
                        ?.let {
                            ret.add(IdSharedAccountProfile(it, accountsMap))
                        }
                } catch (ex: JSONException) {
                }
            }
            return ret
        }
    }

    internal constructor(
        data: JSONObject,
        supercellIdToAccounts: Map<String, List<IdAccount>>
    ) : this(
        accounts = supercellIdToAccounts[data.getString("scid")] ?: throw JSONException(
            "Account not found"
        ),
        scid = data.getString("scid"),
        name = data.opt("name") as? String,
        image = IdImage(
            avatarImage = data.opt("avatarImage") as? String,
            imageURL = data.opt("imageURL") as? String
        ),
        connectedSystems = IdConnectedSystem.fromJsonArray(data.getJSONArray("connectedSystems"))
    )
}
