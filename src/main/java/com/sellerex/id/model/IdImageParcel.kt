/*
 * IdImage is read back in the order it is written: avatarImage, then imageURL.
 */
package com.sellerex.id.model

import android.os.Parcel

fun Parcel.readIdImage(): IdImage {
    return IdImage(readString(), readString())
}

fun Parcel.writeIdImage(image: IdImage) {
    writeString(image.avatarImage)
    writeString(image.imageURL)
}
