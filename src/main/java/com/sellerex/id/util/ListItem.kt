/*
 * The contract a ListAdapter row keeps: its layout, plus the two equality checks ListUpdate uses
 * to diff old and new lists.
 */
package com.sellerex.id.util

/**
 * One row of a [ListAdapter]. The row's layout is both its layout and its view type.
 */
interface ListItem {
    val layoutRes: Int

    /** True when [other] is the same row, possibly with other content. */
    fun isSameItem(other: ListItem): Boolean

    /** True when [other] shows the same content, so the row need not be rebound. */
    fun isSameContent(other: ListItem): Boolean
}
