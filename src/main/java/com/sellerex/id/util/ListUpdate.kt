/*
 * Adapts two ListItem lists to DiffUtil's callback and leaves the identity and content checks to
 * the items themselves.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

/**
 * A change of a list from [oldItems] (null when nothing was shown yet) to [newItems]; as a DiffUtil
 * callback it matches rows with ListItem.isSameItem and isSameContent.
 */
internal class ListUpdate(oldItems: List<ListItem>?, val newItems: List<ListItem>) : DiffUtil.Callback() {
    /**
     * A null old list becomes empty, so the diff reports every new row as inserted.
     */
    private val oldItems = oldItems.orEmpty()


    override fun getOldListSize(): Int = oldItems.size
    override fun getNewListSize(): Int = newItems.size
    /**
     * oldPosition indexes oldItems and newPosition indexes newItems.
     */
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldItems[oldPosition].isSameItem(newItems[newPosition])
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldItems[oldPosition].isSameContent(newItems[newPosition])
}
