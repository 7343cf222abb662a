/*
 * Gives fragments quick access to their hosting MainActivity, screen-class checks and the own
 * profile. withOwnProfile answers from the profile store when it holds a profile. Otherwise it
 * fetches the profile through the social API, stores it, and calls back only while the fragment
 * still has a view.
 */
package com.sellerex.id.ui

import android.content.res.Configuration
import android.content.res.Resources
import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.util.request

object FragmentUtils {

    /** The MainActivity the fragment is attached to, null when detached or hosted elsewhere. */
    @JvmStatic
    fun getMainActivity(fragment: Fragment): MainActivity? = fragment.activity as? MainActivity

    /** Tablet layouts from a smallest width of 600dp. */
    @JvmStatic
    fun isTablet(resources: Resources): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Reads the current configuration, so the answer changes after a rotation.
     */
    @JvmStatic
    fun isLandscape(resources: Resources): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Fragment.getMainActivity(): MainActivity? = FragmentUtils.getMainActivity(this)

/**
 * Calls [onProfile] with the own profile: the stored one, else one fetched and stored, while the
 * view is there. A failed fetch shows its error.
 */
internal fun Fragment.withOwnProfile(onProfile: (IdProfile) -> Unit) {
    val profileStore = SupercellId.sharedServices.profileHolder.profileStore
    val profile = profileStore.getProfile()
    // A stored profile is delivered synchronously, before this call returns.
    if (profile != null) return onProfile(profile)
    SupercellId.sharedServices.socialApi.fetchProfile().request(this, {
        // The profile is stored even when the view is gone, so the next call skips the fetch.
        profileStore.setProfile(it)
        if (view != null) onProfile(it)
    }, { e ->
        getMainActivity()?.showError(e)
    })
}

/** The entry on top of MainActivity's back stack. */
fun Fragment.currentBackStackEntry(): BackStack.Entry? = getMainActivity()?.currentEntry
