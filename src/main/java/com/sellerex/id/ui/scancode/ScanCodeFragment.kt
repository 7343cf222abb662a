/*
 * Shows a full-screen QR scanner. The camera view decodes only QR codes and passes each result to
 * BarcodeResultHandler. Every onResume either sends the user away when scanning is unavailable,
 * works through the permission request, rationale and denied dialogs, or starts the camera once.
 * onPause stops the camera, and cameraStarted keeps resume and pause calls paired.
 * NavigationFragment provides the back button and its pop-in animation, and BackStackEntry
 * describes how this screen sits on the back stack and is recreated from a parcel.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.ContentFragment
import com.sellerex.id.ui.FragmentUtils
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.ViewUtils

internal class ScanCodeFragment : BaseFragment() {

    /**
     * The launcher is registered in a property initializer because AndroidX requires
     * activity-result registration before the fragment is created.
     */
    internal val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), CameraPermissionResultCallback(this))
    private val decodeCallback: BarcodeCallback = BarcodeResultHandler(this)

    /**
     * Set the first time onResume finds the camera permission missing, and never cleared in this
     * class.
     */
    private var permissionAsked: Boolean = false
    /**
     * True once the system permission prompt has been launched from here. It is internal so that
     * other classes in this package can reach it.
     */
    internal var permissionRequested: Boolean = false
    /**
     * Ensures BarcodeView.resume and BarcodeView.pause are each called once per start and stop.
     */
    internal var cameraStarted: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<BarcodeView>(R.id.camera_view).decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        // Decoding is attached when the view is created, before the camera has started.
        attachDecodeCallback()
    }

    override fun onResume() {
        super.onResume()
        // Without a context, nothing runs, including the analytics event below.
        val context = context ?: return
        if (!context.canShowScanCode()) getMainActivity()?.showDialog("generic", DismissMainActivityAction(this))
        else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // On the first resume without permission, the code shows the rationale dialog if
            // Android asks for one, and otherwise launches the system prompt and marks it
            // requested. On later resumes, dialogs appear only if the prompt was never launched.
            // Once it has been launched, returning to this screen without permission does nothing
            // here, so the prompt is not launched a second time.
            if (!permissionAsked) {
                permissionAsked = true
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) getMainActivity()?.let { showCameraRationaleDialog(it) }
                else {
                    permissionRequested = true
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                }
            } else if (!permissionRequested) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) getMainActivity()?.let { showCameraRationaleDialog(it) }
                else getMainActivity()?.let { showCameraDeniedDialog(it) }
            }
        } else if (!cameraStarted) {
            cameraStarted = true
            requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
        }
        // The event is recorded on every resume that has a context, including resumes that only
        // show a dialog.
        SupercellId.sharedServices.analytics.trackEvent("Scan QR Code")
    }

    override fun onPause() {
        // The camera is paused only if this fragment started it, which keeps each pause matched to
        // an earlier resume.
        if (cameraStarted) {
            cameraStarted = false
            requireView().findViewById<BarcodeView>(R.id.camera_view).pause()
        }
        super.onPause()
    }

    /**
     * Does nothing when the view is gone. It is called from onViewCreated and from
     * RestartScanAction.
     */
    internal fun attachDecodeCallback() {
        view?.findViewById<BarcodeView>(R.id.camera_view)?.decodeContinuous(decodeCallback)
    }

    /**
     * The app's label is passed as "game" to both the title and the message. OK calls
     * CameraRationaleContinueAction and cancel calls CameraRationaleCancelAction, and both receive
     * this fragment.
     */
    internal fun showCameraRationaleDialog(mainActivity: MainActivity) {
        val dialog = ConfirmDialog.Builder(
            "account_scan_code_camera_rationale_heading",
            "account_scan_code_camera_rationale_ok",
            "account_scan_code_camera_rationale_cancel")
            .setDescription("account_scan_code_camera_rationale_description")
            .addMessageArg("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .addTitleArg("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .build()
        dialog.okCallback = CameraRationaleContinueAction(this, mainActivity)
        dialog.cancelCallback = CameraRationaleCancelAction(this, mainActivity)
        mainActivity.showDialog(dialog)
    }

    /**
     * Uses the same label arguments as the rationale dialog, but OK opens the app settings and
     * cancel does not receive the fragment.
     */
    internal fun showCameraDeniedDialog(mainActivity: MainActivity) {
        val dialog = ConfirmDialog.Builder(
            "account_scan_code_camera_denied_heading_v1",
            "account_scan_code_camera_denied_ok",
            "account_scan_code_camera_denied_cancel")
            .setDescription("account_scan_code_camera_denied_description")
            .addMessageArg("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .addTitleArg("game" to mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
            .build()
        dialog.okCallback = OpenAppSettingsAction(mainActivity)
        dialog.cancelCallback = CameraDeniedCancelAction(mainActivity)
        mainActivity.showDialog(dialog)
    }

    internal class NavigationFragment : NavigationBaseFragment() {

        override fun getBackButton(): View? {
            return view?.findViewById<ImageButton>(R.id.navigation_back_button)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_scan_code_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The ignored ids are set before calling super, so they are already in place when the
            // base onViewCreated runs. If there is no back button, the list is empty.
            setIgnoredIds(listOfNotNull(getBackButton()))
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * The back button is collapsed to scale 0 and grows back after layout. Its target X scale
         * comes from the locale_mirror_flip integer resource, while its Y scale always returns to
         * 1.
         */
        override fun animateTransition(view: View, animation: BaseFragment.Animation, reverse: Boolean) {
            super.animateTransition(view, animation, reverse)
            getBackButton()?.let {
                it.scaleX = 0f
                it.scaleY = 0f
                ViewUtils.afterLayout(it, BackButtonAnimationAction(it, it.resources.getInteger(R.integer.locale_mirror_flip).toFloat(), this))
            }
        }

        companion object {

            @JvmField
            val EMPTY_IDS: Set<Int> = emptySet()
        }
    }

    /**
     * Holds no state, so writeToParcel writes nothing and the creator returns a new entry.
     */
    class BackStackEntry : BackStack.Entry() {

        override val fragmentClass: Class<out BaseFragment>
            get() = ScanCodeFragment::class.java
        override val isStackable: Boolean
            get() = true
        override val isRestorable: Boolean
            get() = true
        override val isTransient: Boolean
            get() = true

        /**
         * Allowed only on devices that FragmentUtils does not treat as tablets.
         */
        override fun isAllowedOnPhone(mainActivity: MainActivity): Boolean {
            return !FragmentUtils.isTablet(mainActivity.resources)
        }

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return NavigationFragment::class.java
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return ContentFragment::class.java
        }

        /**
         * Returns 0 whatever the arguments are, and getExitAnimation does the same.
         */
        override fun getEnterAnimation(mainActivity: MainActivity, outFragmentClass: Int, nextTransition: Int, transitionStyle: Int): Int {
            return 0
        }

        override fun getExitAnimation(mainActivity: MainActivity, outFragmentClass: Int, nextTransition: Int, transitionStyle: Int): Int {
            return 0
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = BackStackEntryCreator()
        }

        class BackStackEntryCreator : Parcelable.Creator<BackStackEntry> {

            /**
             * Ignores the parcel's contents, which matches the empty writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
