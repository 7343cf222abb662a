/*
 * Holds the two colours of a gradient drawn behind an avatar portrait.
 */
package com.sellerex.id.util

import androidx.annotation.ColorInt

data class AvatarBackground(
  @ColorInt val startColor: Int,
  @ColorInt val endColor: Int,
)
