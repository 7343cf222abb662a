/*
 * Builds avatar data and images from the remote configuration. Portrait names, their sort order,
 * gradient colour pairs and name length limits are all read from that configuration. An avatar
 * name's index in the names list selects a cell of the shared portraits.png atlas. Loading works
 * through callbacks: URLs starting with http are downloaded, other strings are parsed as an avatar
 * source, and names with no match fall back to unknown_user.png drawn on the default background.
 * loadAvatarComposite starts one load per avatar and joins the results into one drawable.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdImage
import java.nio.ByteBuffer

object AvatarUtil {
  /**
   * Read once, when the object is first used, so later configuration changes don't reach it;
   * validateName rereads the limits on every call.
   */
  private val maxNameLength: Int? =
    SupercellId.remoteConfiguration.getIntList(RemoteConfigKey.NAME_LENGTH_LIMITS)
      ?.getOrNull(1)

  /**
   * Reorders names by index, e.g. names [A, B, C] with order [2, 0, 1] gives [C, A, B]; an order
   * that fails the check returns names unchanged.
   */
  fun getOrderedNames(): List<String> {
    val names = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES).orEmpty()
    val sortOrder = SupercellId.remoteConfiguration.getIntList(RemoteConfigKey.SORT_ORDER).orEmpty()

    if (isValidSortOrder(sortOrder, names.size)) {
      return sortOrder.map { names[it] }
    }

    return names
  }

  fun getAvatarBackgrounds(): List<AvatarBackground> {
    // Expects an array of arrays of colour strings; non-array entries and non-string elements are
    // dropped, and a missing key yields an empty list.
    val gradients =
      SupercellId.remoteConfiguration.json?.optJSONArray(RemoteConfigKey.GRADIENTS.key)
        ?.let { outer ->
          (0 until outer.length()).mapNotNull { i ->
            outer.optJSONArray(i)?.let { inner ->
              (0 until inner.length()).mapNotNull { j -> inner.opt(j) as? String }
            }
          }
        }
        .orEmpty()

    // Only the first two strings of each entry count; an entry like ["#FF0000", "x"] is dropped
    // because one colour fails to parse.
    return gradients.mapNotNull { pair ->
      val start = pair.getOrNull(0)?.let(::parseColorOrNull)
      val end = pair.getOrNull(1)?.let(::parseColorOrNull)
      if (start != null && end != null) AvatarBackground(start, end) else null
    }
  }

  /**
   * Color.parseColor throws on unknown colour strings, so a bad value becomes null instead of
   * failing the whole list.
   */
  private fun parseColorOrNull(s: String): Int? =
    try {
      Color.parseColor(s)
    } catch (e: Exception) {
      null
    }

  fun loadPortrait(avatar: AvatarSource, view: ImageView?, resources: Resources) {
    SupercellId.sharedServices.imageLoader.load("portraits.png") { atlas, _ ->
      val drawable = ImageEffects.portraitWithBackground(
        atlas, avatar.name,
        avatar.background.startColor, avatar.background.endColor,
        resources,
      )
      if (drawable != null) view?.setImageDrawable(drawable)
      else loadUnknownUser(view, resources)
    }
  }

  /**
   * The callback gets raw pixel bytes, their count, the width and the height, or (null, 0, 0, 0)
   * when no portrait can be cropped.
   */
  fun loadImage(url: String?, callback: (ByteArray?, Int, Int, Int) -> Unit) {
    if (url != null && url.startsWith("http")) {
      val req = ApiRequestHelper.downloadBitmap(AssetUrls.url(url)) { bmp ->
        val bytes = bmp.rowBytes * bmp.height
        val buf = ByteBuffer.allocate(bytes)
        bmp.copyPixelsToBuffer(buf)
        callback(buf.array(), bytes, bmp.width, bmp.height)
      }
      ApiRequestHelper.fallback(req) { _ ->
        loadUnknownUserBytes(callback)
      }
    } else {
      // Anything other than an http URL is treated as an avatar source string, resolved after the
      // configuration has loaded.
      SupercellId.remoteConfigurationPromise?.let { promise ->
        ApiRequestHelper.onConfigLoaded(promise) { config ->
          val avatar = url?.let { AvatarSource.AvatarSourceFactory.parse(it) }
          // A name missing from NAMES, or a null list, gives -1 and leads to the unknown-user
          // image.
          val portraitIndex = avatar?.name?.let {
            config.getStringList(RemoteConfigKey.NAMES)?.indexOf(it)
          } ?: -1

          if (avatar != null && portraitIndex >= 0) {
            SupercellId.sharedServices.imageLoader.load("portraits.png") { atlas, _ ->
              val portrait = ImageEffects.cropPortrait(atlas, portraitIndex, 10, 90, 90)
              if (portrait != null) {
                ImageEffects.gradientBytes(
                  portrait,
                  avatar.background.startColor, avatar.background.endColor,
                  callback,
                )
              } else {
                callback(null, 0, 0, 0)
              }
            }
          } else {
            loadUnknownUserBytes(callback)
          }
        }
      }
    }
  }

  private fun loadUnknownUserBytes(callback: (ByteArray?, Int, Int, Int) -> Unit) {
    SupercellId.sharedServices.imageLoader.load("unknown_user.png") { drawable, _ ->
      if (drawable is BitmapDrawable) {
        val bmp = drawable.bitmap
        val bg = AvatarSource.defaultBackground()
        ImageEffects.gradientBytes(bmp, bg.startColor, bg.endColor, callback)
      } else {
        callback(null, 0, 0, 0)
      }
    }
  }

  fun loadAvatarComposite(avatars: List<IdImage>, resources: Resources, callback: (Drawable) -> Unit) {
    // Results are stored by input position, so the composite keeps the avatars' order whatever
    // order the loads finish in.
    val drawables = arrayOfNulls<Drawable>(avatars.size)
    val loaded = BooleanArray(avatars.size) { false }

    fun onAvatarLoaded(index: Int, drawable: Drawable?) {
      drawables[index] = drawable
      // A slot counts as loaded even with a null drawable, so one failed image does not block the
      // composite.
      loaded[index] = true
      if (loaded.all { it }) {
        val composite = BitmapDrawable(resources, ImageEffects.composite(drawables))
        callback(composite)
      }
    }

    // Used when an avatar has no URL or its download fails; it reads the current configuration
    // directly instead of waiting for it to load.
    fun onNameLoaded(index: Int, name: String?) {
      val avatar = name?.let { AvatarSource.AvatarSourceFactory.parse(it) }
      val portraitIndex = avatar?.name?.let {
        SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.NAMES)?.indexOf(it)
      } ?: -1
      if (avatar != null && portraitIndex >= 0) {
        SupercellId.sharedServices.imageLoader.load("portraits.png") { atlas, _ ->
          val drawable = ImageEffects.portraitWithBackground(
            atlas, avatar.name,
            avatar.background.startColor, avatar.background.endColor,
            resources,
          )
          onAvatarLoaded(index, drawable)
        }
      } else {
        SupercellId.sharedServices.imageLoader.load("unknown_user.png") { drawable, _ ->
          onAvatarLoaded(index, drawable)
        }
      }
    }

    avatars.forEachIndexed { index, avatar ->
      val imageUrl = avatar.imageURL
      if (imageUrl != null) {
        ApiRequestHelper.loadImage(
          url = AssetUrls.url(imageUrl),
          imageLoader = this@AvatarUtil,
          onSuccess = { bitmap ->
            val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
              isCircular = true
            }
            onAvatarLoaded(index, drawable)
          },
          onError = { onNameLoaded(index, avatar.avatarImage) },
        )
      } else {
        onNameLoaded(index, avatar.avatarImage)
      }
    }
  }

  /**
   * For size 3, [2, 0, 1] sorts to [0, 1, 2] and passes, while [0, 1, 3] fails because its last
   * value is not 2.
   */
  private fun isValidSortOrder(list: List<Int>, size: Int): Boolean {
    val sorted = list.distinct().sorted()
    return sorted.size == size && sorted.firstOrNull() == 0 && sorted.lastOrNull() == size - 1
  }

  /**
   * With limits [2, 12], "A" is too short and a 13-character name is too long; blank names are
   * always too short, and a missing limit skips its check.
   */
  fun validateName(name: String): ApiError? {
    val limits = SupercellId.remoteConfiguration.getIntList(RemoteConfigKey.NAME_LENGTH_LIMITS)
    val minLimit = limits?.getOrNull(0)
    val maxLimit = limits?.getOrNull(1)
    if (name.isBlank() || (minLimit != null && name.length < minLimit)) {
      return ApiError("profile_name_too_short")
    }
    if (maxLimit != null && name.length > maxLimit) {
      return ApiError("profile_name_too_long")
    }
    return null
  }

  fun getMaxNameLength(): Int? = maxNameLength

  /**
   * With a null view the image is loaded but not shown.
   */
  private fun loadUnknownUser(view: ImageView?, resources: Resources) {
    SupercellId.sharedServices.imageLoader.load("unknown_user.png") { drawable, _ ->
      view?.setImageDrawable(drawable)
    }
  }
}
