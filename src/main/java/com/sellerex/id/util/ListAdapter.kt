/*
 * Drives a RecyclerView from a list of ListItems. submitList swaps the list and dispatches a
 * DiffUtil diff. Each item's layoutRes doubles as its view type, so onCreateViewHolder inflates it
 * directly, and subclasses fill the rows in bindViewHolder.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over [ListItem]s: each row is inflated from its item's layout and bound by bindViewHolder.
 */
abstract class ListAdapter : RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    private var items: List<ListItem> = emptyList()

    /** Shows [newItems], notifying only the rows the diff against the current list finds changed. */
    fun submitList(newItems: List<ListItem>) {
        // The diff is built before items is replaced, so it compares the old list with the new
        // one.
        val update = ListUpdate(items, newItems)
        items = newItems
        // Dispatch runs after the swap because the notifications make RecyclerView read
        // getItemCount and rebind from items.
        DiffUtil.calculateDiff(update).dispatchUpdatesTo(this)
    }

    abstract fun bindViewHolder(holder: ViewHolder, pos: Int, item: ListItem)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].layoutRes

    /**
     * viewType is a layout resource id, as returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindViewHolder(holder, position, items[position])

    class ViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        /** Hook a bound row may set; the list's owner runs it when the list is laid out again. */
        var onLayoutChange: ((Any?, Any?) -> Unit)? = null
    }
}
