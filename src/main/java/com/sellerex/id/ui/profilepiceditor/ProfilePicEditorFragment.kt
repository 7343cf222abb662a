/*
 * Lets the user build an avatar from two horizontal lists, one of images and one of background
 * gradients, and previews each pick on this screen's own avatar and, when a HeadFragment is
 * showing, on the head avatar too. The fields imageId and background hold the current pick, while
 * selectedImage and selectedBackground hold a baseline. isDirty compares the two, and that result
 * drives the save button, the back-press dialog and the back analytics value. The static companion
 * functions give other classes access to the private state. saveProfilePic builds an AvatarSource
 * from the current pick, sends its URL in a ProfilePicRequest, then navigates back. BackStackEntry
 * picks the head and navigation fragments and the pane geometry, depending on whether the device
 * is a tablet.
 */
package com.sellerex.id.ui.profilepiceditor

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.PhoneNavigationFragment
import com.sellerex.id.ui.ProfileOverviewFragment
import com.sellerex.id.ui.ScreenMetrics
import com.sellerex.id.ui.TabletNavigationFragment
import com.sellerex.id.util.ApiRequestHelper
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarSource
import com.sellerex.id.util.AvatarUtil
import com.sellerex.id.util.Density
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RecyclerUtils
import com.sellerex.id.util.TabLayoutUtil
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.services.ProfilePicRequest
import com.sellerex.id.util.services.ServiceEvent
import com.sellerex.id.view.AvatarView
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton
import kotlin.math.roundToInt

class ProfilePicEditorFragment : BaseFragment() {

    /**
     * Float because Density.scale is multiplied in, so the spacing grows with screen density.
     */
    override val spacing: Float = 20 * Density.scale

    /**
     * One listener instance is stored so that subscribe and unsubscribe get the same reference; a
     * new lambda each time would not match on unsubscribe.
     */
    private val servicesListener: (ServiceEvent) -> Unit = ServicesListener(this)

    /**
     * The current image pick. Every assignment re-evaluates the save button, so writes should go
     * through this property and not the backing field.
     */
    private var imageId: String? = null
        set(value) {
            field = value
            updateSaveButton()
        }

    private var background: AvatarBackground? = null
        set(value) {
            field = value
            updateSaveButton()
        }

    /**
     * Baseline image that isDirty compares against. Only selectImage sets it, and
     * onActivityCreated resets it to null.
     */
    private var selectedImage: String? = null

    private var selectedBackground: AvatarBackground? = null

    /**
     * These lateinit fields are assigned in onViewCreated. selectImage, selectBackground and
     * getBackgroundAdapter throw if they run before that.
     */
    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager
    private lateinit var avatarBackgroundAdapter: BackgroundAdapter
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager
    private lateinit var avatarImageAdapter: ImageAdapter

    /**
     * Head pane used on tablets; it mirrors the editor's preview into its own AvatarView.
     */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_pic_editor_head, container, false)
        }

        /**
         * A null background leaves the current gradient in place and a null imageId leaves the
         * current image, so either half can be updated alone. Nothing happens if the view is not
         * created yet.
         */
        fun updateHeadAvatar(
            imageId: String?,
            background: AvatarBackground?,
            imageAnimation: AvatarView.Animation,
            bgAnimation: AvatarView.Animation
        ) {
            background?.let {
                view?.findViewById<AvatarView>(R.id.head_profile_image)
                    ?.setBackgroundGradient(it.startColor, it.endColor, bgAnimation)
            }

            if (imageId != null) {
                view?.findViewById<AvatarView>(R.id.head_profile_image)?.setAvatar(imageId, imageAnimation)
            }
        }
    }

    /**
     * Holds no state, so it writes nothing to the parcel and the Parcel constructor ignores its
     * input.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {

        /**
         * Compact layout is used on every non-tablet device.
         */
        override fun isCompact(mainActivity: MainActivity): Boolean {
            return !FragmentUtils.isTablet(mainActivity.resources)
        }

        constructor(parcel: Parcel) : this()

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override val fragmentClass = ProfilePicEditorFragment::class.java

        override fun canNavigateBack(mainActivity: MainActivity): Boolean {
            return true
        }

        override fun allowsClose(): Boolean {
            return true
        }

        /**
         * Places this pane just to the right of the primary pane.
         */
        override fun computeLeftOffset(mainActivity: MainActivity, width: Int, leftOffset: Int, rightOffset: Int): Int {
            return leftOffset + ScreenMetrics.getPrimaryPaneWidth().roundToInt()
        }

        /**
         * Clamps the space left after both offsets and a 320-density-unit reserve into 175 to 280
         * density units, then adds leftOffset back. Example at scale 1: width 800 with offsets 100
         * and 100 gives 280, and the result is 380. Width 600 gives 80, which is raised to 175,
         * and the result is 275.
         */
        override fun computeWidth(mainActivity: MainActivity, width: Int, leftOffset: Int, rightOffset: Int): Int {
            return leftOffset + (width - leftOffset - rightOffset - 320 * Density.scale)
                .coerceIn(175 * Density.scale, 280 * Density.scale).roundToInt()
        }

        /**
         * On phones the head shows ProfileOverviewFragment, so the HeadFragment lookups in
         * updateAvatar and applyUploadedImage find nothing there.
         */
        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (FragmentUtils.isTablet(mainActivity.resources)) {
                HeadFragment::class.java
            } else {
                ProfileOverviewFragment::class.java
            }
        }

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (FragmentUtils.isTablet(mainActivity.resources)) {
                TabletEditorFragment::class.java
            } else {
                PhoneEditorFragment::class.java
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }
    }

    /**
     * Tablet navigation bar; its only control is the back button.
     */
    class TabletEditorFragment : TabletNavigationFragment() {

        companion object {
            @JvmField
            val navigationIds: Set<Int> = setOf(
                R.id.navigation_back_button
            )
        }

        /**
         * Finds the editor in the body container. If there is none, the press is ignored.
         * Otherwise the back click is logged with value 1 for unsaved changes and 0 for none, and
         * then either the save dialog is shown or the activity goes back.
         */
        override fun onBackPressed(view: View) {
            val profilePicEditorFragment = fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<ProfilePicEditorFragment>()?.firstOrNull()
            if (profilePicEditorFragment != null) {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Profile Picture Editor",
                    "click",
                    "Back",
                    if (hasChanges(profilePicEditorFragment)) 1L else 0L
                )

                if (hasChanges(profilePicEditorFragment)) {
                    promptSave(profilePicEditorFragment)
                } else {
                    FragmentUtils.getMainActivity(profilePicEditorFragment)?.goBack()
                }
            }
        }
    }

    /**
     * Phone navigation bar, with both back and close buttons.
     */
    class PhoneEditorFragment : PhoneNavigationFragment() {

        companion object {
            @JvmField
            val navigationIds: Set<Int> = setOf(
                R.id.navigation_back_button,
                R.id.navigation_close_button
            )
        }

        /**
         * Same flow as the tablet version: find the editor in the body, log the click with the
         * dirty flag, then prompt or go back.
         */
        override fun onBackPressed(view: View) {
            val profilePicEditorFragment = fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<ProfilePicEditorFragment>()?.firstOrNull()
            if (profilePicEditorFragment != null) {
                SupercellId.sharedServices.analytics.trackEvent(
                    "Profile Picture Editor",
                    "click",
                    "Back",
                    if (hasChanges(profilePicEditorFragment)) 1L else 0L
                )

                if (hasChanges(profilePicEditorFragment)) {
                    promptSave(profilePicEditorFragment)
                } else {
                    FragmentUtils.getMainActivity(profilePicEditorFragment)?.goBack()
                }
            }
        }
    }

    /**
     * indexOf gives -1 for null or an id not in the list. getOrNull(-1) then clears the baseline,
     * and selectedPosition -1 unhighlights the item on its next bind. The previously selected
     * index is rebound too; only the newly selected one is scrolled to.
     */
    private fun selectImage(imageId: String?) {
        val images = AvatarUtil.getOrderedNames()
        val index = images.indexOf(imageId)
        selectedImage = images.getOrNull(index)
        val previous = avatarImageAdapter.selectedPosition
        avatarImageAdapter.selectedPosition = index
        if (previous != -1) avatarImageAdapter.notifyItemChanged(previous)
        if (index != -1) {
            avatarImageAdapter.notifyItemChanged(index)
            RecyclerUtils.scrollToPosition(requireView().findViewById(R.id.avatar_images), index)
        }
    }

    /**
     * Background counterpart of selectImage, with the same -1 handling and rebind of the previous
     * item. requireView throws if the view has already been destroyed.
     */
    private fun selectBackground(background: AvatarBackground?) {
        val backgrounds = AvatarUtil.getAvatarBackgrounds()
        val index = backgrounds.indexOf(background)
        selectedBackground = backgrounds.getOrNull(index)
        val previous = avatarBackgroundAdapter.selectedPosition
        avatarBackgroundAdapter.selectedPosition = index
        if (previous != -1) avatarBackgroundAdapter.notifyItemChanged(previous)
        if (index != -1) {
            avatarBackgroundAdapter.notifyItemChanged(index)
            RecyclerUtils.scrollToPosition(requireView().findViewById(R.id.avatar_backgrounds), index)
        }
    }

    /**
     * Updates only the parts that are non-null. The head copy is refreshed only when the fragment
     * in the head container is a HeadFragment.
     */
    private fun updateAvatar(
        imageId: String?,
        background: AvatarBackground?,
        imageAnimation: AvatarView.Animation,
        backgroundAnimation: AvatarView.Animation
    ) {
        background?.let {
            view?.findViewById<AvatarView>(R.id.profile_image)
                ?.setBackgroundGradient(it.startColor, it.endColor, backgroundAnimation)
        }

        if (imageId != null) {
            view?.findViewById<AvatarView>(R.id.profile_image)?.setAvatar(imageId, imageAnimation)
        }

        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadFragment>()
            ?.firstOrNull()
            ?.updateHeadAvatar(imageId, background, imageAnimation, backgroundAnimation)
    }

    /**
     * Runs from the property setters, which can fire before the view exists. In that case the
     * lookup returns null and nothing changes.
     */
    private fun updateSaveButton() {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.saveButton)?.let {
            ViewUtils.setDisabled(it, !isDirty())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_pic_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wires cancel and save, then builds both adapters and attaches each to a horizontal,
        // fixed-size RecyclerView.
        view.context.let { context ->
            TabLayoutUtil.setTitle(view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs), "account_profile_wizard_edit_profile_pic")
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
                FragmentUtils.getMainActivity(this)?.goBack()
            }

            view.findViewById<WidthAdjustingMultilineButton>(R.id.saveButton).setOnClickListener {
                saveProfilePic(this)
            }

            // Clicking the baseline background also calls selectBackground, which re-highlights it
            // and scrolls to it. Other clicks update only the preview and the current value. The
            // preview is updated before the setter runs, so the save button reflects the new value
            // after the avatar has changed.
            avatarBackgroundAdapter = BackgroundAdapter(context, FragmentUtils.getMainActivity(this)) { background, backgroundAnimation ->
                if (background == selectedBackground) {
                    this.background = background
                    updateAvatar(imageId, background, AvatarView.Animation.NONE, backgroundAnimation)
                    selectBackground(background)
                    return@BackgroundAdapter
                }
                updateAvatar(imageId, background, AvatarView.Animation.NONE, backgroundAnimation)
                this.background = background
            }
            // The list is set before the adapter is attached, so no change notification is needed
            // here.
            avatarBackgroundAdapter.setBackgrounds(AvatarUtil.getAvatarBackgrounds())

            avatarBackgroundsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view.findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
            view.findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
            view.findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

            // Same flow as the background handler. Clicking the baseline image re-runs
            // selectImage. Any other image changes only the preview and imageId, and the
            // background stays without animation.
            avatarImageAdapter = ImageAdapter(context, FragmentUtils.getMainActivity(this)) { imageId, imageAnimation ->
                if (imageId == selectedImage) {
                    this.imageId = imageId
                    updateAvatar(imageId, background, imageAnimation, AvatarView.Animation.NONE)
                    selectImage(imageId)
                    return@ImageAdapter
                }
                updateAvatar(imageId, background, imageAnimation, AvatarView.Animation.NONE)
                this.imageId = imageId
            }
            avatarImageAdapter.setImages(AvatarUtil.getOrderedNames())

            avatarImagesLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view.findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
            view.findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
            view.findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter
        }
    }

    /**
     * Runs the same decision as the navigation bars' back buttons, but directly on this fragment.
     */
    override fun onBackPressed(view: View) {
        SupercellId.sharedServices.analytics.trackEvent(
            "Profile Picture Editor",
            "click",
            "Back",
            if (isDirty()) 1L else 0L
        )

        if (isDirty()) {
            showSaveDialog()
        } else {
            FragmentUtils.getMainActivity(this)?.goBack()
        }
    }

    /**
     * Resetting the baseline makes any non-null pick count as a change until selectImage or
     * selectBackground sets a baseline again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // reset state
        selectedImage = null
        selectedBackground = null

        val eventBus = SupercellId.sharedServices.eventBus
        // Subscribed here. Unsubscribed in saveProfilePic and when the view is destroyed.
        eventBus.subscribe(servicesListener)
    }

    /**
     * Stops events once the view is gone, so the listener does not reach views that no longer
     * exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SupercellId.sharedServices.eventBus.unsubscribe(servicesListener)
    }

    override fun onResume() {
        super.onResume()

        SupercellId.sharedServices.analytics.track("Profile Picture Editor")
    }

    /**
     * Local copies allow smart casts from the mutable properties. Both current values must be set,
     * and at least one must differ from its baseline. Example: image a with background g against
     * baseline a and g is clean, while image b with background g is dirty. A null in either
     * current value always counts as clean.
     */
    private fun isDirty(): Boolean {
        val background = background
        val imageId = imageId
        return background != null && imageId != null &&
            (background != selectedBackground || imageId != selectedImage)
    }

    /**
     * Shows one gradient circle for each background. selectedPosition is -1 when nothing is
     * highlighted and is set from outside by selectBackground.
     */
    class BackgroundAdapter(private val context: Context,
                            private val activity: MainActivity?,
                            val listener: (AvatarBackground, AvatarView.Animation) -> Unit)
        : RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder>() {

        private var backgrounds: List<AvatarBackground> = emptyList()

        var selectedPosition: Int = -1

        /**
         * Replaces the list without notifying the RecyclerView, so it is only called before the
         * adapter is attached.
         */
        fun setBackgrounds(backgrounds: List<AvatarBackground>) {
            this.backgrounds = backgrounds
        }

        override fun getItemCount(): Int {
            return backgrounds.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundHolder {
            return BackgroundHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_profile_pic_editor_avatar_background_item,
                    parent,
                    false)
            )
        }

        /**
         * Draws the two colours as a top-left to bottom-right oval gradient. The selected item
         * shows its check mark with a bounce and its outer ring. Other items clear any running
         * animation and use INVISIBLE, so every item keeps the same size. A new click listener
         * holding this position is attached on each bind.
         */
        override fun onBindViewHolder(holder: BackgroundHolder, position: Int) {
            val background = backgrounds[position]
            holder.background = background

            val colors = intArrayOf(background.startColor, background.endColor)
            val drawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, colors)
            drawable.shape = GradientDrawable.OVAL
            ViewCompat.setBackground(holder.containerView.findViewById<ImageView>(R.id.background_image), drawable)

            if (selectedPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.background_selected).startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
                holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.background_selected).clearAnimation()
                holder.itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.INVISIBLE
            }

            holder.itemView.setOnClickListener(BackgroundClickListener(holder, background, this@BackgroundAdapter, position))
        }

        /**
         * Keeps the bound background so the holder knows which value its row shows.
         */
        class BackgroundHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
            var background: AvatarBackground? = null
        }
    }

    /**
     * Image counterpart of BackgroundAdapter, keyed by the names from AvatarUtil.getOrderedNames.
     */
    class ImageAdapter(private val context: Context,
                       private val activity: MainActivity?,
                       val listener: (String, AvatarView.Animation) -> Unit):
        RecyclerView.Adapter<ImageAdapter.ImageHolder>() {

        private var images: List<String> = emptyList()

        var selectedPosition: Int = -1

        fun setImages(images: List<String>) {
            this.images = images
        }

        override fun getItemCount(): Int {
            return images.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            return ImageHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.fragment_profile_pic_editor_avatar_image_item,
                    parent,
                    false)
            )
        }

        /**
         * Highlighting follows the same rules as the background list. Every list portrait loads
         * with the same fixed AvatarBackground, whatever background is currently selected.
         */
        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            val imageId = images[position]
            holder.imageId = imageId

            if (selectedPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.checkmark).startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
                holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.checkmark).clearAnimation()
                holder.itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.INVISIBLE
            }

            holder.itemView.setOnClickListener(ImageClickListener(holder, imageId, this@ImageAdapter, position))

            val source = AvatarSource(imageId, AvatarBackground(0, 0))
            AvatarUtil.loadPortrait(source, holder.itemView.findViewById(R.id.profile_image_list_item), context.resources)
        }

        class ImageHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
            var imageId: String? = null
        }
    }

    /**
     * Does nothing without a MainActivity. The strings are localisation keys, and the dialog's
     * response is handled by ConfirmCallback.
     */
    private fun showSaveDialog() {
        FragmentUtils.getMainActivity(this)?.let { mainActivity ->
            val dialog = ConfirmDialog.Builder(
                title = "account_profile_wizard_dialog_save_heading",
                confirm = "account_profile_wizard_dialog_save_btn_ok",
                cancel = "account_profile_wizard_dialog_save_btn_discard"
            ).build()

            dialog.callback = ConfirmCallback(dialog, this)
            mainActivity.showDialog(dialog)
        }
    }

    /**
     * Static entry points that read or change the fragment's private state.
     */
    companion object {
        /**
         * Goes through the property setter, so the save button is refreshed.
         */
        @JvmStatic
        fun applyBackground(fragment: ProfilePicEditorFragment, background: AvatarBackground?) {
            fragment.background = background
        }

        @JvmStatic
        fun applyImage(fragment: ProfilePicEditorFragment, imageId: String?) {
            fragment.imageId = imageId
        }

        /**
         * Forwards to updateAvatar, so null arguments leave that part of the preview unchanged.
         */
        @JvmStatic
        fun applyAvatar(
            fragment: ProfilePicEditorFragment,
            imageId: String?,
            background: AvatarBackground?,
            imageAnimation: AvatarView.Animation,
            backgroundAnimation: AvatarView.Animation
        ) {
            fragment.updateAvatar(imageId, background, imageAnimation, backgroundAnimation)
        }

        @JvmStatic
        fun hasChanges(fragment: ProfilePicEditorFragment): Boolean {
            return fragment.isDirty()
        }

        @JvmStatic
        fun promptSave(fragment: ProfilePicEditorFragment) {
            fragment.showSaveDialog()
        }

        @JvmStatic
        fun getImageId(fragment: ProfilePicEditorFragment): String? {
            return fragment.imageId
        }

        @JvmStatic
        fun getBackground(fragment: ProfilePicEditorFragment): AvatarBackground? {
            return fragment.background
        }

        @JvmStatic
        fun getBackgroundAdapter(fragment: ProfilePicEditorFragment): BackgroundAdapter {
            return fragment.avatarBackgroundAdapter
        }

        /**
         * Returns without any feedback if no AvatarSource can be built from the current pick or
         * the source has no URL. The listener is unsubscribed before the request starts, so no
         * further events reach this fragment. The completion callback navigates back using the
         * activity it is given.
         */
        @JvmStatic
        fun saveProfilePic(fragment: ProfilePicEditorFragment) {
            val profilePicSource = AvatarSource.create(fragment.imageId, fragment.background) ?: return
            val url = profilePicSource.url ?: return
            val eventBus = SupercellId.sharedServices.eventBus
            eventBus.unsubscribe(fragment.servicesListener)
            ApiRequestHelper.execute(
                ProfilePicRequest.create(eventBus, url = url),
                FragmentUtils.getMainActivity(fragment)
            ) { mainActivity, _ ->
                mainActivity?.goBack()
            }
        }

        /**
         * Shows the uploaded image by URL in both previews. It then clears the list highlights,
         * baselines and current values, so isDirty is false and the save button turns disabled.
         */
        @JvmStatic
        fun applyUploadedImage(fragment: ProfilePicEditorFragment, imageURL: String) {
            fragment.view?.findViewById<AvatarView>(R.id.profile_image)?.setImageURL(imageURL)
            fragment.fragmentManager?.fragments
                ?.filter { it.id == R.id.head }
                ?.filterIsInstance<HeadFragment>()
                ?.firstOrNull()
                ?.view
                ?.findViewById<AvatarView>(R.id.head_profile_image)
                ?.setImageURL(imageURL)
            fragment.selectImage(null)
            fragment.selectBackground(null)
            fragment.imageId = null
            fragment.background = null
        }

        @JvmStatic
        fun applyPreset(fragment: ProfilePicEditorFragment, presetAvatar: String) {
            val parsedPreset = AvatarSource.create(presetAvatar)
            fragment.updateAvatar(
                imageId = parsedPreset.name,
                parsedPreset.background,
                imageAnimation = AvatarView.Animation.NONE,
                backgroundAnimation = AvatarView.Animation.NONE
            )
            fragment.selectImage(parsedPreset.name)
            fragment.selectBackground(parsedPreset.background)
            fragment.imageId = parsedPreset.name
            fragment.background = parsedPreset.background
        }
    }

}
