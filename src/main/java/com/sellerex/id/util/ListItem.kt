package com.sellerex.id.util

/**
 * One row of a [ListAdapter]. The row's layout is both its layout and its view type. Implementers
 * override one name of each pair (layoutRes or layoutId, isSameContent or isContentSame); the other
 * name reads it.
 */
interface ListItem {
    val layoutRes: Int get() = layoutId
    val layoutId: Int get() = layoutRes

    /** True when [other] is the same row, possibly with other content. */
    fun isSameItem(other: ListItem): Boolean

    /** True when [other] shows the same content, so the row need not be rebound. */
    fun isSameContent(other: ListItem): Boolean = isContentSame(other)
    fun isContentSame(other: ListItem): Boolean = isSameContent(other)
}
