package com.sellerex.id.util.services

/**
 * What the services tell their listeners through the [EventBus].
 */
sealed class ServiceEvent {
    /** An own image was uploaded and is now at [imageURL]. */
    data class ImageUploaded(val imageURL: String) : ServiceEvent()

    /** A preset [avatar] (its avatar name) was chosen. */
    data class PresetAvatarSelected(val avatar: String) : ServiceEvent()
}
