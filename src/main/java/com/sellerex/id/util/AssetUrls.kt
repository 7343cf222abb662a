package com.sellerex.id.util

/** Addresses of images the backend names. */
internal object AssetUrls {
    /** The address to fetch the image [url] from; profiles carry absolute URLs, used as they are. */
    fun url(url: String): String = url
}
