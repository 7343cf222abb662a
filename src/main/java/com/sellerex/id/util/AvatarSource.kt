/*
 * Converts preset avatars between the name-and-gradient object and the colon-separated string that
 * profiles store. url writes the string, and parse and create read it.
 */
package com.sellerex.id.util

import android.graphics.Color

/**
 * A preset avatar: the portrait [name] over the gradient [background]. As a string
 * (what profiles store): "<name>:<start>:<end>", colours as "#AARRGGBB", e.g.
 * "knight:#FFFF8800:#FF0044AA".
 */
class AvatarSource(val name: String, val background: AvatarBackground) {

    /** The avatar string saved to the profile. */
    val url: String get() = "$name:${hex(background.startColor)}:${hex(background.endColor)}"

    /**
     * %08X prints the Int as unsigned hex, so an opaque orange 0xFFFF8800 gives "#FFFF8800".
     */
    private fun hex(color: Int) = String.format("#%08X", color)

    object AvatarSourceFactory {
        /** Reads an avatar string; null when it has no name. Without two readable colours the default background is used. */
        fun parse(avatar: String): AvatarSource? {
            val parts = avatar.split(":")
            if (parts[0].isBlank()) return null
            // Unreadable parts are dropped rather than kept as gaps, so "knight:#FFFF8800" and a
            // string with three readable colours both fall back to the default.
            val colors = parts.drop(1).mapNotNull { runCatching { Color.parseColor(it) }.getOrNull() }
            val background = if (colors.size == 2) AvatarBackground(colors[0], colors[1]) else defaultBackground()
            return AvatarSource(parts[0], background)
        }
    }

    companion object {
        /** Null unless both are chosen. */
        fun create(imageId: String?, background: AvatarBackground?): AvatarSource? =
            if (imageId != null && background != null) AvatarSource(imageId, background) else null

        fun create(avatar: String): AvatarSource =
            AvatarSourceFactory.parse(avatar) ?: AvatarSource(avatar, defaultBackground())

        /** The first configured gradient, else grey. */
        fun defaultBackground(): AvatarBackground =
            AvatarUtil.getAvatarBackgrounds().firstOrNull() ?: AvatarBackground(Color.LTGRAY, Color.GRAY)
    }
}
