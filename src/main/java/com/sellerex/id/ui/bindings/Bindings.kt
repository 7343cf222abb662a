/*
 * Binds TextViews and ImageViews to text keys, asset names, avatar strings or profile images.
 * Profile images try the uploaded URL first, then the avatar, then the unknown-user image.
 */
package com.sellerex.id.ui.bindings

import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdImage
import com.sellerex.id.util.ApiRequestHelper
import com.sellerex.id.util.AssetUrls
import com.sellerex.id.util.AvatarSource
import com.sellerex.id.util.AvatarUtil

// Text and images by key. A bound view keeps its key in its tag; a late image load only lands on a
// view still bound to the same key.

/** Binds [key] and hands its text (placeholders filled from [params]) to [callback]. */
internal fun TextView.setTextKeyWithCallback(key: String, params: Map<String, Any?> = emptyMap(), callback: (TextView, String) -> Unit) {
    // The tag is set before the callback, so the view counts as bound even if the callback sets no
    // text.
    tag = key
    callback(this, Texts.get(key, params))
}

internal fun TextView.setTextKeyWithMap(key: String, params: Map<String, Any?>) =
    setTextKeyWithCallback(key, params) { view, text -> view.text = text }

/** Drops the bound key; the text stays until set. */
internal fun TextView.clearTextKey() {
    tag = null
}

/** Shows the asset [key] (a name ending ".png") or the avatar string [key]; null shows the unknown user. */
internal fun ImageView.setSrcKey(key: String?) {
    tag = key
    if (key == null || key.endsWith(".png")) {
        // A null key still sets a null tag, so the unknown-user image lands unless the view is
        // rebound first.
        SupercellId.sharedServices.imageLoader.load(key ?: "unknown_user.png") { drawable, _ ->
            if (tag == key) setImageDrawable(drawable)
        }
    } else {
        AvatarUtil.loadPortrait(AvatarSource.create(key), this, resources)
    }
}

/** Shows the profile's uploaded image, round, or else its avatar. */
internal fun ImageView.setProfileImage(image: IdImage?) {
    // Without a URL, falls back to the avatar key, or to the unknown user when that is null too.
    val url = image?.imageURL ?: return setSrcKey(image?.avatarImage)
    tag = url
    ApiRequestHelper.loadImage(AssetUrls.url(url), this, { bitmap ->
        if (tag == url) setImageDrawable(RoundedBitmapDrawableFactory.create(resources, bitmap).apply { isCircular = true })
    }, {
        // A failed download shows the avatar, but only if the view is still bound to this URL.
        if (tag == url) setSrcKey(image.avatarImage)
    })
}
