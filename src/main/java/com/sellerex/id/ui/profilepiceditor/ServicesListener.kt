/*
 * Routes each service event to the matching static step of the editor fragment: an uploaded
 * image's URL or a chosen preset avatar is applied to the given fragment.
 */
package com.sellerex.id.ui.profilepiceditor

import com.sellerex.id.util.services.ServiceEvent

/**
 * Applies the service events to the editor: an uploaded image or a chosen preset avatar.
 */
internal class ServicesListener(private val fragment: ProfilePicEditorFragment) : (ServiceEvent) -> Unit {

    override fun invoke(event: ServiceEvent) {
        when (event) {
            is ServiceEvent.ImageUploaded -> ProfilePicEditorFragment.applyUploadedImage(fragment, event.imageURL)
            is ServiceEvent.PresetAvatarSelected -> ProfilePicEditorFragment.applyPreset(fragment, event.avatar)
        }
    }
}
