/*
 * Gives callers a plain object through which to call the Bindings.kt extension functions, one
 * method per binding.
 */
package com.sellerex.id.ui.bindings

import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.model.IdImage

/** The bindings of Bindings.kt in call form. */
internal object ViewBindings {
    /** Shows the text of [key] as [format] turns it. */
    fun bindText(view: TextView, key: String, format: (TextView, String) -> CharSequence) =
        view.setTextKeyWithCallback(key) { v, text -> v.text = format(v, text) }

    fun bindTextWithParams(view: TextView, key: String, params: Map<String, Any?>) = view.setTextKeyWithMap(key, params)

    fun unbindText(view: TextView) = view.clearTextKey()

    /**
     * The two bindImage overloads choose between an asset or avatar key and a profile image.
     */
    fun bindImage(view: ImageView, key: String?) = view.setSrcKey(key)

    fun bindImage(view: ImageView, image: IdImage?) = view.setProfileImage(image)
}
