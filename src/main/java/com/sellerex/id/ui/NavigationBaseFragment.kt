/*
 * A new navigation fragment is created on every show, so this setup runs once per screen change.
 * Button visibility and the slide direction are read from MainActivity at that moment, which is
 * why MainActivity sets reverseTransition before showing.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

/**
 * Base of the fragments in MainActivity's navigation container. Wires the back button to this
 * fragment's onBackPressed and the close button (R.id.navigation_close_button) to dismiss, shown as the current entry says,
 * then runs the transition.
 */
abstract class NavigationBaseFragment : BaseFragment() {

    /**
     * Must be set before onViewCreated reaches animateTransition, or the listed views animate too.
     */
    private var ignoredViews: List<View> = emptyList()

    open fun getBackButton(): View? = view?.findViewById(R.id.navigation_back_button)

    /** Views the base transition leaves alone. */
    fun setIgnoredIds(views: List<View>) {
        ignoredViews = views
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside a MainActivity nothing is wired and nothing animates.
        val mainActivity = getMainActivity() ?: return
        getBackButton()?.let {
            it.visibility = if (mainActivity.showsBackButton()) View.VISIBLE else View.GONE
            // Goes through this fragment's onBackPressed, which by default calls
            // MainActivity.goBack.
            it.setOnClickListener { back -> onBackPressed(back) }
        }
        view.findViewById<View>(R.id.navigation_close_button)?.let {
            it.visibility = if (mainActivity.showsCloseButton()) View.VISIBLE else View.GONE
            it.setOnClickListener { mainActivity.dismiss() }
        }
        animateTransition(view, Animation.SLIDE, mainActivity.reverseTransition)
    }

    /**
     * Fades the view's children in while sliding them a little from the end, or from the start when
     * [reverse] (going back). Ignored views are left as they are.
     */
    open fun animateTransition(view: View, animation: BaseFragment.Animation, reverse: Boolean) {
        if (animation == Animation.NONE || view !is ViewGroup) return
        // At density 3 the distance is 72 pixels, or -72 when reverse. Children therefore enter
        // from the right going forward and from the left going back.
        val distance = 24 * view.resources.displayMetrics.density * (if (reverse) -1 else 1)
        // Only direct children animate, and ignored views are removed from the list by identity.
        for (child in (0 until view.childCount).map { view.getChildAt(it) } - ignoredViews) {
            child.alpha = 0f
            child.translationX = distance
            child.animate().alpha(1f).translationX(0f).setDuration(300L).start()
        }
    }
}
