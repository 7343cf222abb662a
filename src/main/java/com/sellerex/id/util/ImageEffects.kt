/*
 * Builds avatar bitmaps. Portraits are cells of one atlas image, found by the name's index in the
 * configured NAMES list, and are drawn over an oval two-colour gradient. Results come as
 * drawables, raw pixel bytes, or a row of overlapping circles, and there is also a drawn arrow
 * icon.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.sellerex.id.SupercellId
import java.nio.ByteBuffer

/** Portraits cut from the atlas and drawn over gradients. */
internal object ImageEffects {

    /** Cell [index] of an atlas of [w] x [h] cells, [columns] to a row; null when it lies outside. */
    fun cropPortrait(atlas: Drawable?, index: Int, columns: Int = 10, w: Int = 90, h: Int = 90): Bitmap? {
        val bitmap = (atlas as? BitmapDrawable)?.bitmap ?: return null
        // Cells run row by row: with 10 columns of 90 px, index 23 sits at x = 3*90 = 270 and y =
        // 2*90 = 180.
        val x = index % columns * w
        val y = index / columns * h
        // A name that is not found gives index -1 from indexOf and ends up here as null. Cells
        // past the atlas edge return null too.
        if (index < 0 || x + w > bitmap.width || y + h > bitmap.height) return null
        return Bitmap.createBitmap(bitmap, x, y, w, h)
    }

    /** The portrait of [name]: its position in the configured NAMES is its cell. */
    fun portrait(atlas: Drawable?, name: String): Bitmap? =
        SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES)?.indexOf(name)?.let { cropPortrait(atlas, it) }

    /** The portrait of [name] over a round gradient; null when [name] has no portrait. */
    fun portraitWithBackground(atlas: Drawable?, name: String, startColor: Int, endColor: Int, resources: Resources): Drawable? =
        portrait(atlas, name)?.let { BitmapDrawable(resources, withGradient(it, startColor, endColor)) }

    /** [portrait] over the gradient as ARGB_8888 pixels: callback(bytes, byte count, width, height). */
    fun gradientBytes(portrait: Bitmap, startColor: Int, endColor: Int, callback: (ByteArray?, Int, Int, Int) -> Unit) {
        val bitmap = withGradient(portrait, startColor, endColor)
        // rowBytes times height covers every pixel. At 4 bytes per pixel, a 90 x 90 portrait needs
        // 32400 bytes.
        val buffer = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
        bitmap.copyPixelsToBuffer(buffer)
        callback(buffer.array(), buffer.capacity(), bitmap.width, bitmap.height)
    }

    /** [drawables] in a row of 90 px circles, each overlapping the one before by a third; a null leaves a gap. */
    fun composite(drawables: Array<Drawable?>): Bitmap {
        val step = 60
        // The width is 90 plus 60 per extra item, so three drawables give 210 px. An empty array
        // still gives a 90 px bitmap.
        val bitmap = Bitmap.createBitmap(90 + step * maxOf(drawables.size - 1, 0), 90, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawables.forEachIndexed { i, drawable ->
            drawable?.setBounds(i * step, 0, i * step + 90, 90)
            drawable?.draw(canvas)
        }
        return bitmap
    }

    /** A small arrow (12 dp) to put after a link-like text. */
    fun loadBitmap(context: Context): Bitmap {
        // At density 2 this is 24 px, and the triangle runs from (6,0) to (20.4,12) to (6,24).
        val size = (12 * context.resources.displayMetrics.density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val arrow = Path().apply {
            moveTo(size * 0.25f, 0f)
            lineTo(size * 0.85f, size / 2f)
            lineTo(size * 0.25f, size.toFloat())
            close()
        }
        Canvas(bitmap).drawPath(arrow, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK })
        return bitmap
    }

    private fun withGradient(portrait: Bitmap, startColor: Int, endColor: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(portrait.width, portrait.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The gradient is an oval the size of the portrait, running from top-left to bottom-right.
        // The portrait is then drawn over it at the origin, unscaled.
        GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)).apply {
            shape = GradientDrawable.OVAL
            setBounds(0, 0, bitmap.width, bitmap.height)
            draw(canvas)
        }
        canvas.drawBitmap(portrait, 0f, 0f, null)
        return bitmap
    }
}
