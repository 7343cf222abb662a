/*
 * Turns a JSON array into IdShopItems by handing it to the parse method of the supplied
 * IdShopItems companion.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItems
import org.json.JSONArray

class IdShopItemsParseRef(private val parser: IdShopItems.Companion) : (JSONArray) -> IdShopItems {

    override fun invoke(data: JSONArray): IdShopItems {
        return parser.parse(data)
    }
}
