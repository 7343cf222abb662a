/*
 * Handles a tap on one portrait in the editor's list: the adapter's single selection moves to this
 * row, and its image id goes to the adapter's listener with the bounce animation.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.view.AvatarView

/**
 * A tap on a portrait in the list: highlights it (rebinding the old and new item) and hands it to
 * the adapter's listener with a bounce.
 */
internal class ImageClickListener(
    private val holder: ProfilePicEditorFragment.ImageAdapter.ImageHolder,
    private val imageId: String,
    private val adapter: ProfilePicEditorFragment.ImageAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val previous = adapter.selectedPosition
        adapter.selectedPosition = position
        // -1 means nothing was selected yet. Otherwise the old row is rebound so it loses its
        // highlight.
        if (previous != -1) adapter.notifyItemChanged(previous)
        adapter.notifyItemChanged(position)
        adapter.listener(imageId, AvatarView.Animation.BOUNCE)
    }
}
