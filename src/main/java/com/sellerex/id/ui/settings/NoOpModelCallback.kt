/*
 * Response handler that ignores the IdSetProfileResponse it gets, for callers that need a
 * callback.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.model.IdSetProfileResponse

internal object NoOpModelCallback : (IdSetProfileResponse) -> Unit {
    override fun invoke(unused: IdSetProfileResponse) {
        // no-op
    }
}
