/*
 * Robolectric tests of the code scanning screen: each test sets up the device (camera feature,
 * camera entry, permission grant, rationale flag) before launching, because the screen reads that
 * state when it starts. answer returns a result for the permission screen the activity started.
 * dialog, title and click read and press dialogs. scan posts a decoded QR code to the camera view
 * as its decoder thread would.
 */
package com.sellerex.id.scancode

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Handler
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.ui.Dialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

class ScanCodeTest : SdkTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A phone with a back camera; the camera permission is not granted yet. */
    @Before
    fun device() {
        setUpSdk()
        // The shadow lists no camera unless a camera info is added, so BarcodeView needs both the
        // feature flag and the info at index 0 to open a camera.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
    }

    private fun start() = launch(ScanCodeFragment.BackStackEntry())

    /**
     * Returns the controller rather than the activity, for tests that pause and resume.
     */
    private fun controller() = controller(ScanCodeFragment.BackStackEntry())

    private fun rationale(show: Boolean) = shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, show)

    /**
     * singleOrNull gives null both when no dialog is shown and when several are, so it never picks
     * one of many.
     */
    private fun dialog(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<Dialog>().singleOrNull()

    /**
     * With no dialog, the null chain becomes the text "null", which matches no expected title.
     */
    private fun title(a: MainActivity) = dialog(a)?.requireView()?.findViewById<TextView>(R.id.dialog_title)?.text.toString()

    private fun click(a: MainActivity, id: Int) {
        dialog(a)!!.requireView().findViewById<TextView>(id).performClick()
        idleUntil()
    }

    /** The system's permission screen, as started for the request, answers with [result]. */
    private fun answer(a: MainActivity, result: Int = PackageManager.PERMISSION_DENIED) {
        // Taking the intent removes it from the shadow's queue, so each answer replies to exactly
        // one permission request.
        val screen = shadowOf(a).nextStartedActivityForResult.intent
        shadowOf(a).receiveResult(screen, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(CAMERA))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
        idleUntil()
    }

    /** A QR code of [text], decoded by the screen's decoder and handed on as the decoder thread does. */
    private fun scan(a: MainActivity, text: String) {
        val view = a.findViewById<BarcodeView>(R.id.camera_view)
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        // Index it is pixel (it % 200, it / 200), so 201 is (1, 1). A set module becomes opaque
        // black, and -1 is opaque white in ARGB.
        val pixels = IntArray(200 * 200) { if (bits[it % 200, it / 200]) 0xFF000000.toInt() else -1 }
        val result = view.decoderFactory.createDecoder(emptyMap<DecodeHintType, Any>()).decode(RGBLuminanceSource(200, 200, pixels))
        // The result handler is a private field of BarcodeView, so it is reached by reflection.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as Handler
        handler.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, BarcodeResult(result, null)).sendToTarget()
        idleUntil()
    }

    @Test
    fun asksForThePermissionAndHandlesDenials() {
        val controller = controller()
        val a = controller.get()
        assertEquals(listOf(CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertNull(dialog(a))

        // Denied while a rationale is due: the "needs the camera" dialog shows, and OK asks again,
        // seen as a new activity started for result.
        rationale(true)
        answer(a)
        assertEquals("Sellerex ID needs the camera", title(a))
        click(a, R.id.dialog_ok)
        assertNotNull(shadowOf(a).peekNextStartedActivityForResult())

        // Denied with no rationale due: OK opens this app's details page in the system settings.
        rationale(false)
        answer(a)
        assertEquals("Sellerex ID cannot use the camera", title(a))
        click(a, R.id.dialog_ok)
        val settings = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.sellerex.id", settings.dataString)
        // Back from settings and still without the permission, the same dialog returns, and cancel
        // finishes the activity.
        controller.pause().resume()
        idleUntil()
        assertEquals("Sellerex ID cannot use the camera", title(a))
        click(a, R.id.dialog_cancel)
        assertTrue(a.isFinishing)
    }

    @Test
    fun grantingThePermissionStartsTheCamera() {
        val a = start()
        val camera = a.findViewById<BarcodeView>(R.id.camera_view)
        assertNull(camera.cameraInstance)
        answer(a, PackageManager.PERMISSION_GRANTED)
        assertNotNull(camera.cameraInstance)
    }

    @Test
    fun firstResumeShowsTheRationaleWhenTheSystemSaysTo() {
        // A rationale due on the first resume shows the dialog instead of requesting the
        // permission.
        rationale(true)
        val a = start()
        assertNull(shadowOf(a).lastRequestedPermission)
        assertEquals("Sellerex ID needs the camera", title(a))
        click(a, R.id.dialog_cancel)
        assertTrue(a.isFinishing)
    }

    @Test
    fun withoutCameraOrCameraInTheManifestShowsTheGenericDialog() {
        // Two setups, each with a fresh launch: first no camera feature, then a camera but a
        // manifest that declares only INTERNET, so CAMERA cannot be requested.
        for (noCamera in listOf(true, false)) {
            if (noCamera) shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, false)
            else {
                shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
                shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(INTERNET)
            }
            val a = start()
            assertEquals("Something went wrong", title(a))
            assertNull(shadowOf(a).lastRequestedPermission)
            click(a, R.id.dialog_ok)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun withThePermissionTheCameraRunsWhileResumed() {
        // Granted before launch: no request is made, the camera opens on resume, and it reopens
        // after a pause.
        shadowOf(app).grantPermissions(CAMERA)
        val controller = controller()
        val camera = controller.get().findViewById<BarcodeView>(R.id.camera_view)
        assertNotNull(camera.cameraInstance)
        assertNull(shadowOf(controller.get()).lastRequestedPermission)
        controller.pause()
        assertTrue(camera.isCameraClosed)
        controller.resume()
        idleUntil()
        assertNotNull(camera.cameraInstance)
    }

    @Test
    fun aCodeWithAProfileIdOpensThatProfile() {
        server.addProfile("scid-cat", name = "Cat").put("avatarImage", "archer:#FF22AA22:#FFFFFF00")
        shadowOf(app).grantPermissions(CAMERA)
        val a = start()
        scan(a, "https://example.com/profile?p=scid-cat")
        val name = { a.findViewById<TextView>(R.id.public_profile_name)?.text.toString() }
        // The profile loads asynchronously, so this waits for the shown name.
        idleUntil { name() == "Cat" }
        val avatar = a.findViewById<ImageView>(R.id.public_profile_avatar)
        assertEquals("archer:#FF22AA22:#FFFFFF00", avatar.tag)
        assertNotNull(avatar.drawable)
    }

    @Test
    fun aCodeWithoutAProfileIdShowsTheScanCodeDialogAndScanningGoesOn() {
        server.addProfile("scid-cat", name = "Cat")
        shadowOf(app).grantPermissions(CAMERA)
        val a = start()
        // A code without a profile id shows a dialog. After OK, scanning goes on and a valid code
        // still opens the profile.
        scan(a, "https://example.com/other?q=1")
        assertEquals("Unknown code", title(a))
        click(a, R.id.dialog_ok)
        assertNull(dialog(a))
        scan(a, "https://example.com/profile?p=scid-cat")
        idleUntil { a.findViewById<TextView>(R.id.public_profile_name)?.text.toString() == "Cat" }
    }

    @Test
    fun refusedOnTablets() {
        // sw600dp means a smallest width of 600dp. The screen is refused there, so the activity
        // finishes and no scan fragment is added.
        RuntimeEnvironment.setQualifiers("sw600dp")
        val a = start()
        assertTrue(a.isFinishing)
        assertTrue(a.supportFragmentManager.fragments.none { it is ScanCodeFragment })
    }
}
