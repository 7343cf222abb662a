package com.sellerex.id.api

import com.sellerex.id.model.IdShopItem
import org.json.JSONObject

/**
 * A reference to the constructor of [IdShopItem] with a higher order signature.
 *
 * `(JSONObject) -> IdShopItem`
 */
private object ShopItemConstructorRef : (JSONObject) -> IdShopItem {
    /**
     * Any exception thrown by the IdShopItem constructor reaches the caller unchanged.
     */
    override fun invoke(data: JSONObject) = IdShopItem(data)
}
