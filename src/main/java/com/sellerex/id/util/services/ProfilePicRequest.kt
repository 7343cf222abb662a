/*
 * Turns a chosen preset avatar into a profile update through the shared social API.
 */
package com.sellerex.id.util.services

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSetProfileResponse
import kotlinx.coroutines.Deferred

/**
 * Saves a preset avatar as the own profile picture.
 */
internal object ProfilePicRequest {

    /**
     * Sends the avatar string [url] through the set-profile call; the stored profile takes the
     * answer. Nothing is posted to [eventBus].
     */
    fun create(eventBus: EventBus, url: String): Deferred<IdSetProfileResponse> {
        // The Deferred returned is the social API's own; callers await it for the set-profile
        // response.
        return SupercellId.sharedServices.socialApi.setProfile(avatarImage = url)
    }
}
