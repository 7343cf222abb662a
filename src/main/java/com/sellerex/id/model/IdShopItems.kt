/*
 * Wraps the shop item list that IdShopItem.parseList builds from a JSON array.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdShopItems internal constructor(val items: List<IdShopItem>) {
    companion object {
        /**
         * Entries that fail to parse are dropped, as in IdShopItem.parseList.
         */
        fun parse(data: JSONArray): IdShopItems = IdShopItems(IdShopItem.parseList(data))
    }
}
