/*
 * Handles a tap on one gradient in the editor's background list: the adapter's single selection
 * moves to this row, and the gradient goes to the adapter's listener with the bounce animation.
 */
package com.sellerex.id.ui.profilepiceditor

import android.view.View
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.view.AvatarView

/**
 * A tap on a background in the list: highlights it (rebinding the old and new item) and hands it
 * to the adapter's listener with a bounce.
 */
internal class BackgroundClickListener(
    private val holder: ProfilePicEditorFragment.BackgroundAdapter.BackgroundHolder,
    private val background: AvatarBackground,
    private val adapter: ProfilePicEditorFragment.BackgroundAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val previous = adapter.selectedPosition
        adapter.selectedPosition = position
        // -1 means nothing was selected yet. Otherwise the old row is rebound so it drops its
        // highlight.
        if (previous != -1) adapter.notifyItemChanged(previous)
        adapter.notifyItemChanged(position)
        adapter.listener(background, AvatarView.Animation.BOUNCE)
    }
}
