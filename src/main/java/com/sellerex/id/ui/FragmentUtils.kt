package com.sellerex.id.ui

import android.content.res.Configuration
import android.content.res.Resources
import androidx.fragment.app.Fragment

object FragmentUtils {

    /** The MainActivity the fragment is attached to, null when detached or hosted elsewhere. */
    @JvmStatic
    fun getMainActivity(fragment: Fragment): MainActivity? = fragment.activity as? MainActivity

    /** Tablet layouts from a smallest width of 600dp. */
    @JvmStatic
    fun isTablet(resources: Resources): Boolean = resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isLandscape(resources: Resources): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Fragment.getMainActivity(): MainActivity? = FragmentUtils.getMainActivity(this)

val Fragment.mainActivity: MainActivity?
    @JvmName("mainActivityOf") get() = FragmentUtils.getMainActivity(this)

fun isTablet(resources: Resources): Boolean = FragmentUtils.isTablet(resources)

/** The entry on top of MainActivity's back stack. */
fun Fragment.currentBackStackEntry(): BackStack.Entry? = getMainActivity()?.currentEntry
