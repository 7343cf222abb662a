/*
 * Draws avatars in one ImageView. The gradient lives in the background and the portrait in the
 * image, so setBackgroundGradient and setAvatar change independently. setImageURL replaces both
 * with a round bitmap.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.ApiRequestHelper
import com.sellerex.id.util.AssetUrls
import com.sellerex.id.util.ImageEffects

/** A round avatar: a portrait over a gradient, or an uploaded image. */
class AvatarView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    /** How a change is shown: at once, or with the bounce animation. */
    enum class Animation { NONE, BOUNCE }

    fun setBackgroundGradient(startColor: Int, endColor: Int, animation: Animation) {
        // TL_BR runs the gradient from the top-left corner to the bottom-right corner. OVAL gives
        // a circle on a square view, behind the portrait.
        background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)).apply {
            shape = GradientDrawable.OVAL
        }
        play(animation)
    }

    /** Shows the portrait [imageId] (none when it has no cell in the atlas). */
    fun setAvatar(imageId: String, animation: Animation) {
        // Portraits are cells of one atlas image, so each call loads the atlas and cuts out
        // imageId's cell.
        SupercellId.sharedServices.imageLoader.load("portraits.png") { atlas, _ ->
            setImageBitmap(ImageEffects.portrait(atlas, imageId))
            play(animation)
        }
    }

    /** Shows the uploaded image at [url], round, in place of portrait and gradient. */
    fun setImageURL(url: String) {
        ApiRequestHelper.loadImage(AssetUrls.url(url), this, { bitmap ->
            background = null
            setImageDrawable(RoundedBitmapDrawableFactory.create(resources, bitmap).apply { isCircular = true })
        }, {})
    }

    private fun play(animation: Animation) {
        if (animation == Animation.BOUNCE) startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
    }
}
