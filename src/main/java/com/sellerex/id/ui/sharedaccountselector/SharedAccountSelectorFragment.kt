/*
 * Shows a list of shared account profiles that the user can pick from. On view creation it starts
 * one batch profile fetch. The results get a header and a footer and go to updateAccounts, which
 * builds a ListUpdate against the previous list and queues it on accountsLoader. The loader's
 * success callback stores the new items, swaps the progress bar for the list and submits the items
 * to ProfileAdapter. Errors from either stage are passed to MainActivity.showError. BackStackEntry
 * tells the activity how to present the screen and its head.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ProfileListFlattener
import com.sellerex.id.model.IdSharedAccountProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.bindings.ViewBindings
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.TaskQueue
import com.sellerex.id.util.Density
import com.sellerex.id.util.ListAdapter
import com.sellerex.id.util.ListItem
import com.sellerex.id.util.ListUpdate
import com.sellerex.id.util.PhoneFormatter
import com.sellerex.id.util.TabStyles
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.handle
import com.sellerex.id.util.runAsync
import kotlinx.coroutines.CompletableDeferred

class SharedAccountSelectorFragment: BaseFragment() {

    /**
     * Last list applied by accountsLoader, or null until the first update arrives. It lives on the
     * fragment rather than the view, so onViewCreated can show an already loaded list at once.
     */
    private var accounts: List<ListItem>? = null

    /**
     * Completed ListUpdate computations arrive in the first lambda and failures in the second.
     * View lookups are null-safe because a result may land while no view exists.
     */
    private val accountsLoader = TaskQueue<ListUpdate>({ update ->
        accounts = update.newItems
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.INVISIBLE
        view?.findViewById<RecyclerView>(R.id.profileList)?.let {
            it.visibility = View.VISIBLE
            (it.adapter as? ProfileAdapter)?.submitList(update.newItems)
        }
    }, { error ->
        (activity as? MainActivity)?.showError(error)
    })

    // region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shared_account_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TabStyles.apply(
                requireView().findViewById(R.id.shared_accounts),
                "shared_accounts_heading",
                "tab_icon_id.png",
                "tab_icon_gear.png")

        val adapter = ProfileAdapter(this)

        // Only the first account with a non-empty scid token authorizes the request, but the
        // supercellIds of all accounts are fetched as one set. With no usable token, the chain
        // falls back to a deferred already failed with ApiError("generic"), so the error callback
        // still runs.
        val socialApi = SupercellId.sharedServices.socialApi
        val idAccounts = SupercellId.accounts
        (idAccounts.map { it.scidToken }.firstOrNull { !it.isNullOrEmpty() }?.let { token ->
            socialApi.batchFetch(idAccounts.map { it.supercellId }.toSet(), "FULL", token,
                    ProfileListFlattener(idAccounts))
        } ?: run {
            CompletableDeferred<List<IdSharedAccountProfile>>().also {
                it.completeExceptionally(ApiError("generic"))
            }
        }).handle(this, { fragment, profiles ->
            fragment.updateAccounts(listOf<ListItem>(ListHeaderItem) + profiles.map { ProfileRowItem(it) } + ListFooterItem)
        }, { fragment, error ->
            (fragment.activity as? MainActivity)?.showError(error)
        })

        // Picks the initial state from whether a list was already loaded. For example, a recreated
        // view with stored accounts shows the list immediately instead of the spinner while the
        // new fetch runs.
        if (accounts == null) {
            requireView().findViewById<RecyclerView>(R.id.profileList).visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.profileList).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        }

        // The RecyclerView's own size does not depend on its items, so adapter changes need not
        // remeasure it.
        requireView().findViewById<RecyclerView>(R.id.profileList).setHasFixedSize(true)
        // Seeds the adapter with the stored list or an empty one; the fetch result replaces it
        // later through accountsLoader.
        adapter.submitList(accounts ?: emptyList())
        requireView().findViewById<RecyclerView>(R.id.profileList).layoutManager = LinearLayoutManagerWrapper(context)
        requireView().findViewById<RecyclerView>(R.id.profileList).adapter = adapter
        // On each layout change of the list, every visible holder's onLayoutChange hook is rerun.
        // The footer binding sets this hook to recompute its padding against the new height.
        requireView().findViewById<RecyclerView>(R.id.profileList).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val recyclerView = v as RecyclerView
            for (index in 0 until recyclerView.childCount) {
                (recyclerView.getChildViewHolder(recyclerView.getChildAt(index)) as? ListAdapter.ViewHolder)
                        ?.onLayoutChange?.invoke(null, null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, so returning to this screen is counted again.
        SupercellId.sharedServices.analytics.track("Shared Credentials")
    }

    // endregion

    private fun updateAccounts(accounts: List<ListItem>) {
        // The current list is captured at call time, and runAsync builds the diff, so the
        // ListUpdate compares what was shown against the new items.
        val oldAccounts = this.accounts
        accountsLoader.add(runAsync { ListUpdate(oldAccounts, accounts) })
    }

    class ProfileAdapter(
            private val fragment: SharedAccountSelectorFragment)
        : ListAdapter() {

        /**
         * Footer items get bottom-aligning padding and the add-account button; profile rows get
         * avatar, name, game details and icons. The header item is not matched by either branch
         * and needs no binding.
         */
        override fun bindViewHolder(holder: ListAdapter.ViewHolder, position: Int, item: ListItem) {
            val containerView = holder.containerView
            if (item == ListFooterItem) {
                // Pads the footer so that it sits at the bottom when the list is shorter than its parent
                ViewUtils.afterLayout(containerView) {
                    (containerView.parent as? View)?.let { parent ->
                        holder.onLayoutChange = { _, _ ->
                            val topPadding = Math.max(parent.height - parent.paddingBottom - (containerView.bottom - containerView.paddingTop), 0)
                            containerView.setPadding(containerView.paddingLeft, topPadding, containerView.paddingRight, containerView.paddingBottom)
                        }
                        // Applies the padding once right away. Because paddingTop is subtracted,
                        // reruns do not accumulate: with parent height 1000, paddingBottom 20,
                        // footer bottom 700 and current paddingTop 100, the new top padding is
                        // 1000-20-(700-100)=380, and 0 when the list overflows.
                        holder.onLayoutChange?.invoke(null, null)
                    }
                }
                // The button label comes from a localized key, and ValueSpanFormatter appends an
                // image after the text.
                ViewBindings.bindText(containerView.findViewById<TextView>(R.id.authentication), "shared_accounts_another_btn", ValueSpanFormatter)
                // Pushes an authentication entry onto the activity's back stack.
                containerView.findViewById<TextView>(R.id.authentication).setOnClickListener {
                    (fragment.activity as? MainActivity)?.pushEntry(AuthenticationFragment.BackStackEntry())
                }
            } else if (item is ProfileRowItem) {
                val profile = item.profile
                // Each profile is expected to carry at least one account, since first() throws on
                // an empty list. This account is what a click passes on.
                val account = profile.accounts.first()
                val game = SupercellId.sharedServices.config.game
                // The connected system for the host game, if there is one, decides what the
                // secondary labels show.
                val system = profile.connectedSystems.firstOrNull { it.game == game }
                ViewBindings.bindImage(containerView.findViewById<ImageView>(R.id.avatarImageView), profile.image)
                // Email is preferred; a phone number is formatted only when email is null, and
                // both can be null.
                val email = account.email ?: account.phone?.let { PhoneFormatter.format(it) }
                val name = profile.name
                containerView.findViewById<TextView>(R.id.profileName).text = name ?: email
                if (system != null) {
                    containerView.findViewById<ImageView>(R.id.gameIconView).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.systemNicknameLabel).visibility = View.VISIBLE
                    ViewBindings.bindImage(containerView.findViewById<ImageView>(R.id.gameIconView), "AppIcon_$game.png")
                    val nickname = system.nickname
                    // A recycled row may still hold a localized binding, so it is removed before
                    // the raw nickname is set.
                    if (nickname != null) {
                        ViewBindings.unbindText(containerView.findViewById<TextView>(R.id.systemNicknameLabel))
                        containerView.findViewById<TextView>(R.id.systemNicknameLabel).text = nickname
                    } else {
                        ViewBindings.bindText(containerView.findViewById<TextView>(R.id.systemNicknameLabel), "shared_accounts_connected") { _, value -> value }
                    }
                    if (system.levelInfo != null) {
                        containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.VISIBLE
                        // Level values become numbered params, e.g. two values [a, b] give {"1" to
                        // a, "2" to b} for the game-specific level string.
                        val params = system.levelInfo.mapIndexed { index, value -> (index + 1).toString() to value }.toMap()
                        ViewBindings.bindTextWithParams(containerView.findViewById<TextView>(R.id.systemLevelLabel), "player_level_info_$game", params)
                    } else {
                        containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = View.GONE
                    }
                } else {
                    containerView.findViewById<ImageView>(R.id.gameIconView).visibility = View.GONE
                    containerView.findViewById<TextView>(R.id.systemNicknameLabel).visibility = View.GONE
                    // Without a host-game system, this label shows the email under the name. It is
                    // hidden when there is no name, because the name slot already shows the email.
                    containerView.findViewById<TextView>(R.id.systemLevelLabel).visibility = if (name == null) View.GONE else View.VISIBLE
                    ViewBindings.unbindText(containerView.findViewById<TextView>(R.id.systemLevelLabel))
                    containerView.findViewById<TextView>(R.id.systemLevelLabel).text = email
                }

                val iconSize = containerView.context.resources.getDimensionPixelSize(R.dimen.ingame_friend_list_game_icon_size)
                val gameIcons = containerView.findViewById<LinearLayout>(R.id.gameIcons)
                // Existing ImageViews in gameIcons are reused by position. Missing ones are
                // created and surplus ones removed, so the icon count matches the other-game
                // systems, e.g. 3 existing views and 1 system means 1 reused and 2 removed.
                val iconViews = (0 until gameIcons.childCount)
                        .mapNotNull { gameIcons.getChildAt(it) }
                        .mapNotNull { it as? ImageView }
                val otherSystems = profile.connectedSystems.filter { it.game != game }
                otherSystems.forEachIndexed { index, otherSystem ->
                    val iconView = iconViews.getOrNull(index) ?: ImageView(containerView.context).also {
                        val params = ViewGroup.MarginLayoutParams(iconSize, iconSize)
                        // A start margin of 4dp converted with Density.scale, e.g. 8px at a scale
                        // of 2.0.
                        MarginLayoutParamsCompat.setMarginStart(params, (4 * Density.scale).toInt())
                        it.layoutParams = params
                        containerView.findViewById<LinearLayout>(R.id.gameIcons).addView(it)
                    }
                    ViewBindings.bindImage(iconView, "AppIcon_${otherSystem.game}.png")
                }
                iconViews.drop(otherSystems.size).forEach {
                    containerView.findViewById<LinearLayout>(R.id.gameIcons).removeView(it)
                }
                // Selection passes the first account together with the host-game system, which may
                // be null.
                containerView.findViewById<ConstraintLayout>(R.id.profileAccountView).setOnClickListener {
                    (fragment.activity as? MainActivity)?.selectSharedAccount(account, system)
                }
            }
        }
    }

    /**
     * Inflates the head layout shown above the list when not in landscape.
     */
    class HeadFragment: BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_shared_account_selector_head, container, false)
        }
    }

    /**
     * Non-modal, closable navigation entry that always shows a head area.
     */
    class BackStackEntry: BackStack.Entry() {
        override var isModal: Boolean = false
        override fun allowsClose(): Boolean = true
        override val fragmentClass: Class<out BaseFragment> = SharedAccountSelectorFragment::class.java

        override fun headHeight(mainActivity: MainActivity, width: Int, height: Int, topInset: Int): Int {
            // The head is a third of the width, e.g. 360px for a width of 1080.
            return width / 3
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape reuses the authentication screen's head instead of this screen's own.
            return if (FragmentUtils.isLandscape(mainActivity.resources)) AuthenticationFragment.HeadFragment::class.java else HeadFragment::class.java
        }

        override fun showsHead(mainActivity: MainActivity): Boolean {
            return true
        }

        override fun describeContents(): Int {
            return 0
        }

        // The entry has no state to persist
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        /**
         * Restores a fresh entry, since writeToParcel stores nothing.
         */
        companion object CREATOR: Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
