/*
 * Shows the saved accounts as a list the user can pick to log in with or forget. The fragment
 * fills its list directly from the saved accounts, or, in social mode, from profiles loaded in the
 * background. Background results pass through a task queue whose callback stores the new rows in
 * `items` and hands them to the adapter. `items` stays null until the first rows exist, and while
 * it is null the progress bar is shown instead of the list. `BackStackEntry` picks the mode,
 * places this fragment and `HeadFragment` on the back stack, and is saved to parcels; the row
 * types and `ProfileListAdapter` turn the items into views.
 */
package com.sellerex.id.ui.profileselector

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.IdAccountMerger
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.Profile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.SimpleConfirmDialog
import com.sellerex.id.ui.bindings.clearTextKey
import com.sellerex.id.ui.bindings.setProfileImage
import com.sellerex.id.ui.bindings.setSrcKey
import com.sellerex.id.ui.bindings.setTextKeyWithCallback
import com.sellerex.id.ui.bindings.setTextKeyWithMap
import com.sellerex.id.ui.currentBackStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.profile.LinearLayoutManagerWrapper
import com.sellerex.id.util.ApiRequestHelper
import com.sellerex.id.util.IdFormatter
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ListAdapter
import com.sellerex.id.util.ListItem
import com.sellerex.id.util.ListUpdate
import com.sellerex.id.util.PhoneFormatter
import com.sellerex.id.util.TaskQueue
import com.sellerex.id.util.setHeadingWithIcons
import com.sellerex.id.util.tasks.LoadProfiles
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlinx.coroutines.CompletableDeferred
import java.util.HashMap

internal class ProfileSelectorFragment : BaseFragment() {

    /**
     * Successful updates replace `items`, reveal the list, hide the spinner and submit the rows if
     * the adapter is attached. The second lambda hides the spinner without touching the list. The
     * null-safe calls let a late update arrive after the view is gone without crashing.
     */
    private val taskQueue = TaskQueue<ListUpdate>({ update ->
        items = update.newItems
        val profileList = getChildView(R.id.profileList) as RecyclerView?
        profileList?.visibility = View.VISIBLE
        getChildView(R.id.progressBar)?.visibility = View.INVISIBLE
        (profileList?.adapter as? ProfileListAdapter)?.submitList(update.newItems)
    }, {
        getChildView(R.id.progressBar)?.visibility = View.INVISIBLE
    })

    /**
     * Created lazily by `getChildView` and emptied in `onDestroyView`, so views from a destroyed
     * layout are never handed out again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Null means no rows have been built yet. It lives on the fragment, not the view, so it
     * outlasts a view being rebuilt.
     */
    private var items: List<ListItem>? = null

    private fun loadAccounts() {
        // Builds the rows at once on the calling thread: a header, one row per saved account, and
        // one footer chosen by `shouldShowProfiles`. With two saved accounts this gives four
        // items: header, two account rows, footer.
        items = listOf(
            HeaderRow,
            *SupercellId.accounts.map { AccountRow(it) }.toTypedArray(),
            if (shouldShowProfiles()) PlayingWithoutIdFooterRow else FooterRow
        )
    }

    // True when the game holds an account token but no current account whose profile can be shown.
    private fun shouldShowProfiles(): Boolean {
        // A missing token gives false, whatever the current account is.
        if (SupercellId.sharedServices.config.hasGameAccountToken) {
            val account = SupercellId.sharedServices.currentAccount
            if (account == null || !account.canShowProfile) {
                return true
            }
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getChildView(R.id.saved_logins).setHeadingWithIcons("switch_heading", "tab_icon_id.png", "tab_icon_gear.png")

        val adapter = ProfileListAdapter(this)

        // Social mode comes from the back stack entry. A null entry counts as non-social.
        val entry = currentBackStackEntry() as BackStackEntry?
        if (entry?.isSocialContent == true) {
            val context = context
            // Without a context nothing is loaded and `items` stays null, so the spinner remains.
            if (context != null) {
                val accounts = SupercellId.accounts.toList()

                // Profiles for the saved accounts are loaded in the background and become rows
                // through `showProfiles`.
                ApiRequestHelper.run(
                    ApiRequestHelper.runInBackground(LoadProfiles(context, accounts)),
                    this
                ) { fragment, profiles ->
                    fragment.showProfiles(profiles)
                }

                // A second source, from the social API, also feeds `showProfiles`, so the list may
                // be rebuilt twice. Whichever update the queue applies last decides the final
                // rows.
                if (getMainActivity() != null && !MainActivity.isV1()) {
                    val result = SupercellId.sharedServices.socialApi.let { socialApi ->
                        val accountList = SupercellId.accounts.toList()
                        // Uses the first non-empty token found among the saved accounts for the
                        // whole batch request.
                        val scidToken = accountList.map { it.scidToken }
                            .firstOrNull { scidToken -> scidToken.isNotEmpty() }

                        if (scidToken != null) {
                            socialApi.batchFetch(accountList.map { it.supercellId }, "SYSTEM_PROGRESS", scidToken, IdAccountMerger(accountList))
                        } else {
                            // With no usable token, no request is made. An already completed
                            // result supplies one placeholder profile per account, with no name
                            // and an empty image.
                            CompletableDeferred(
                                accountList.map {
                                    Profile(it, null, IdImage.empty, null)
                                }
                            )
                        }
                    }

                    ApiRequestHelper.run(result, this) { fragment, profiles ->
                        fragment.showProfiles(profiles)
                    }
                }
            }
        } else {
            loadAccounts()
        }

        // In social mode on a first view `items` is still null, so the spinner shows until the
        // queue delivers rows. Later, when the view is rebuilt, rows kept from before are shown at
        // once.
        if (items == null) {
            (getChildView(R.id.profileList) as RecyclerView).visibility = View.INVISIBLE
            getChildView(R.id.progressBar)!!.visibility = View.VISIBLE
        } else {
            (getChildView(R.id.profileList) as RecyclerView).visibility = View.VISIBLE
            getChildView(R.id.progressBar)!!.visibility = View.INVISIBLE
        }

        (getChildView(R.id.profileList) as RecyclerView).setHasFixedSize(true)
        // Null rows are submitted as an empty list so the adapter always gets a list.
        adapter.submitList(items ?: emptyList())

        (getChildView(R.id.profileList) as RecyclerView).layoutManager = LinearLayoutManagerWrapper(context)
        (getChildView(R.id.profileList) as RecyclerView).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, not only the first time the screen is shown.
        SupercellId.sharedServices.analytics.track("Saved Credentials")
    }

    /**
     * Does nothing when the fragment is not attached to the main activity. The account is removed
     * only once the user confirms.
     */
    fun showForgetDialog(account: IdAccount) {
        val activity = getMainActivity()
        if (activity != null) {
            activity.showDialog(
                ConfirmDialog.Builder("switch_forget_confirm_heading", "switch_forget_confirm_btn_confirm", "switch_forget_confirm_btn_cancel")
                    .setDescription("switch_forget_confirm_description")
                    .build().also {
                        // Confirming removes the account from the list and from the saved accounts.
                        it.onConfirm = {
                            removeAccount(account)
                        }
                    }
            )
        }
    }

    /**
     * Same as `showForgetDialog`, but confirming logs in with the chosen account.
     */
    fun showLoginDialog(account: IdAccount) {
        val activity = getMainActivity()
        if (activity != null) {
            activity.showDialog(
                SimpleConfirmDialog.newInstance(
                    "account_confirm_heading", "account_confirm_description", "account_confirm_btn_confirm", "account_confirm_btn_cancel"
                )
                    .also {
                        it.onConfirm = {
                            SupercellId.loginWithAccount(account)
                        }
                    }
            )
        }
    }

    /**
     * The current rows are read here, on the calling thread, and paired with the new list as the
     * old side of the update. In the new list, each profile takes the place of an account row,
     * between header and footer.
     */
    private fun showProfiles(profiles: List<Profile>) {
        val items = items
        taskQueue.add(ApiRequestHelper.runInBackground {
            val newItems = listOf<ListItem>(HeaderRow) +
                    profiles.map { ProfileRow(it) } +
                    (if (shouldShowProfiles()) PlayingWithoutIdFooterRow else FooterRow)
            ListUpdate(items, newItems)
        })
    }

    private fun removeAccount(account: IdAccount) {
        // The saved account is forgotten right away. Only the visible list waits for the queue.
        SupercellId.forgetAccount(account)
        val items = items
        taskQueue.add(ApiRequestHelper.runInBackground {
            // Both row kinds are dropped for the account, so this works for plain account rows and
            // for profile rows. Null items become an empty list. The saved account was dropped
            // above.
            ListUpdate(items, items.orEmpty().filterNot {
                (it is AccountRow && isSameAccount(it.account, account)) ||
                        (it is ProfileRow && isSameAccount(it.profile.account, account))
            })
        })
    }

    /**
     * The first lookup of an id searches the view and caches the result. When nothing is found,
     * null is returned and not cached, so the next call searches again.
     */
    override fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache!![id]
        if (v == null) {
            v = view?.findViewById<View>(id) ?: return null
            viewCache!![id] = v
        }
        return v
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Header part shown with the selector. It only inflates its layout and keeps its own view
     * cache, cleared the same way as the outer fragment's.
     */
    class HeadFragment : BaseFragment() {

        private var viewCache: HashMap<Int, View?>? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_selector_head, container, false)
        }

        override fun getChildView(id: Int): View? {
            if (viewCache == null) {
                viewCache = HashMap()
            }

            var v = viewCache!![id]
            if (v == null) {
                v = view?.findViewById<View>(id) ?: return null
                viewCache!![id] = v
            }
            return v
        }

        override fun clearViewCache() {
            viewCache?.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }
    }

    /**
     * Default mode comes from the config when the entry is built. As a data class, two entries are
     * equal only when `isSocialContent` matches.
     */
    internal data class BackStackEntry(
        override val isSocialContent: Boolean = SupercellId.sharedServices.config.socialFeatureEnabled
    ) : BackStack.Entry(), KParcelable {

        private var selected: Boolean = false

        override val isDismissible: Boolean = true

        override val fragmentClass: Class<out BaseFragment> = ProfileSelectorFragment::class.java

        /**
         * Reads back the single byte written by `writeToParcel`. Any value other than zero means
         * social mode.
         */
        private constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        override val isSelected: Boolean
            get() = selected

        override fun computeWidth(mainActivity: MainActivity, availableWidth: Int, availableWidthDp: Int, smallestAvailableWidth: Int): Int {
            // A third of the available width, for example 400 pixels when 1200 are available.
            return availableWidth / 3
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the mode is written. `selected` is not saved and comes back as false.
            dest.writeByte((if (isSocialContent) 1 else 0).toByte())
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return HeadFragment::class.java
        }

        override fun getTag(): String {
            // A suffix of "-social" or "-v1" gives the two modes different tags, for example
            // "base-social" against "base-v1" for the same base tag.
            return super.getTag() + "-" + when {
                isSocialContent -> "social"
                else -> "v1"
            }
        }

        override fun canNavigateBack(mainActivity: MainActivity): Boolean = true

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * One object per kind of header or footer row. Only the object itself is the same item, and
     * its content is always equal, so it never needs rebinding for changed content.
     */
    private object HeaderRow : ListItem {

        override val layoutRes: Int = R.layout.fragment_profile_selector_list_header

        override fun isSameItem(other: ListItem): Boolean = other === this
        override fun isSameContent(other: ListItem): Boolean = true
    }

    private object PlayingWithoutIdFooterRow : ListItem {

        override val layoutRes: Int = R.layout.fragment_profile_selector_list_playing_without_supercell_id_footer

        override fun isSameItem(other: ListItem): Boolean = other === this
        override fun isSameContent(other: ListItem): Boolean = true
    }

    private object FooterRow : ListItem {

        override val layoutRes: Int = R.layout.fragment_profile_selector_list_footer

        override fun isSameItem(other: ListItem): Boolean = other === this
        override fun isSameContent(other: ListItem): Boolean = true
    }

    /**
     * Any two account rows count as the same content, so only a change of account tells two rows
     * apart. A changed email on the same account counts as no content change.
     */
    data class AccountRow(val account: IdAccount) : ListItem {

        override val layoutRes: Int = R.layout.fragment_profile_selector_v1_account_row_view

        override fun isSameItem(other: ListItem): Boolean = other is AccountRow && isSameAccount(other.account, account)
        override fun isSameContent(other: ListItem): Boolean = other is AccountRow
    }

    /**
     * Two rows are the same item when they belong to the same account. Their content is equal only
     * when name, image, nickname and levels all match, so changing any of these rebinds the row.
     */
    data class ProfileRow(val profile: Profile) : ListItem {

        override val layoutRes: Int = R.layout.fragment_profile_selector_profile_row_view

        val name get() = profile.name
        val image get() = profile.image
        val details get() = profile.connectedSystem?.nickname
        val systemLevels get() = profile.connectedSystem?.levels

        override fun isSameItem(other: ListItem): Boolean = other is ProfileRow && isSameAccount(other.profile.account, profile.account)
        override fun isSameContent(other: ListItem): Boolean {
            if (other !is ProfileRow) {
                return false
            }

            return name == other.name &&
                    image == other.image &&
                    details == other.details &&
                    systemLevels == other.systemLevels
        }
    }

    /**
     * Views are recycled, so each bind sets every label, visibility and click listener again. Old
     * values and listeners from another row never remain.
     */
    class ProfileListAdapter(val owner: ProfileSelectorFragment) : ListAdapter() {

        override fun bindViewHolder(holder: ListAdapter.ViewHolder, pos: Int, item: ListItem) {
            val view = holder.containerView

            when (item) {
                // Header rows fall through every branch and get nothing bound.
                PlayingWithoutIdFooterRow -> {
                    view.findViewById<TextView>(R.id.authentication)
                        .setTextKeyWithCallback("switch_another_account_btn") { textView, text ->
                            textView.text = text
                        }
                    view.findViewById<TextView>(R.id.authentication).setOnClickListener {
                        owner.getMainActivity()?.showLogin()
                    }
                }
                FooterRow -> {
                    view.findViewById<WidthAdjustingMultilineButton>(R.id.loginWithAnotherIdButton)
                        .setOnClickListener {
                            owner.getMainActivity()?.showLogin()
                        }
                }
                is AccountRow -> {
                    val account = item.account

                    // Shows the email, or the formatted phone when there is no email. With
                    // neither, the label is empty.
                    view.findViewById<TextView>(R.id.accountEmailViewV1).text = account.email ?: account.phone?.let {
                        PhoneFormatter.format(it)
                    }

                    view.findViewById<TextView>(R.id.accountPlayerIdViewV1).let {
                        val playerId = account.playerId
                        // An empty player ID is treated like a missing one: no text, and the label
                        // is hidden.
                        it.text = playerId?.takeIf { pId -> pId.isNotEmpty() }
                        it.visibility = if (!playerId.isNullOrEmpty()) View.VISIBLE else View.GONE
                    }

                    view.findViewById<FrameLayout>(R.id.profileAccountViewV1).setOnClickListener {
                        owner.showLoginDialog(account)
                    }

                    view.findViewById<ImageView>(R.id.deleteAccountButtonV1).setOnClickListener {
                        owner.showForgetDialog(account)
                    }
                }
                is ProfileRow -> {
                    val game = SupercellId.sharedServices.config.game
                    val account = item.profile.account

                    view.findViewById<ImageView>(R.id.avatarImageView)
                        .setProfileImage(item.profile.image)

                    view.findViewById<TextView>(R.id.profileName).also {
                        // Without a profile name, the formatted ID is shown instead, and the next
                        // block draws it in gray to set it apart from a real name.
                        it.text = item.profile.name ?: IdFormatter.format(item.profile.account.supercellId)
                    }

                    view.findViewById<TextView>(R.id.profileName).also {
                        it.setTextColor(
                            ContextCompat.getColor(
                                view.context,
                                if (item.profile.name == null) {
                                    R.color.gray40
                                } else {
                                    R.color.black
                                }
                            )
                        )
                    }

                    // Uses the connected system's nickname, or else a non-empty player ID. With
                    // neither, the nickname row is hidden.
                    val systemNickname = item.details
                        ?: account.playerId?.takeIf { pId -> pId.isNotEmpty() }

                    view.findViewById<LinearLayout>(R.id.systemNicknameContainer).also {
                        it.visibility = if (systemNickname.isNullOrBlank()) View.GONE else View.VISIBLE
                    }

                    view.findViewById<ImageView>(R.id.gameIconView).setSrcKey("AppIcon_$game.png")

                    view.findViewById<TextView>(R.id.systemNicknameLabel).also {
                        it.text = systemNickname
                    }

                    view.findViewById<TextView>(R.id.systemLevelLabel).also { tv ->
                        val levels = item.systemLevels
                        // Levels are shown only next to a nickname. They fill a per-game text with
                        // keys counted from 1: levels [12, 30] give the map {"1": 12, "2": 30}.
                        if (!systemNickname.isNullOrBlank() && levels != null) {
                            tv.visibility = View.VISIBLE
                            tv.setTextKeyWithMap(
                                "player_level_info_$game", params = levels
                                    .mapIndexed { index, level -> (index + 1).toString() to level }
                                    .toMap()
                            )
                        } else {
                            // The text key is cleared before the text, so a recycled label cannot
                            // later show an earlier row's localized text.
                            tv.clearTextKey()
                            tv.text = null
                            tv.visibility = View.GONE
                        }
                    }

                    view.findViewById<LinearLayout>(R.id.profileAccountView).setOnClickListener {
                        owner.showLoginDialog(account)
                    }

                    view.findViewById<ImageView>(R.id.deleteAccountButton).setOnClickListener {
                        owner.showForgetDialog(account)
                    }
                }
            }
        }
    }
}
