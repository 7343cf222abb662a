/*
 * Renders one SDK screen inside a Robolectric test, so its look and texts can be checked without a
 * device. The single test follows a fixed order: pick the screen, seed the server, configure the
 * SDK, log the sample accounts in, and wait for the remote configuration. Only then does it launch
 * MainActivity with the chosen back-stack entry and drain the main looper. Finally it draws the
 * window into a bitmap, saves it as a PNG and prints what texts() collects from the view tree.
 */
package example

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.register.RegisterParentFragment
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import stubs.SampleData
import stubs.StubServer
import java.io.File

/**
 * The host's part, under Robolectric: starts the backend stand-in, sets the SDK up with the saved
 * sample accounts, opens the screen named by -Dscreen=..., writes a PNG of the window and prints
 * the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartExample {
    /**
     * Maps each -Dscreen value to a factory, so only the chosen screen's back-stack entry is
     * built. A name not in this map stops start with the list of valid keys.
     */
    private val screens = mapOf<String, () -> BackStack.Entry>(
        "profile-pic-editor" to { ProfilePicEditorFragment.BackStackEntry() },
        "saved-logins" to { ProfileSelectorFragment.BackStackEntry() },
        "register" to { RegisterParentFragment.BackStackEntry() },
        "scan-code" to { ScanCodeFragment.BackStackEntry() },
        "settings" to { SettingsFragment.BackStackEntry() },
        "shared-accounts" to { SharedAccountSelectorFragment.BackStackEntry() },
    )

    @Test
    fun start() {
        val screen = System.getProperty("screen") ?: "saved-logins"
        val entry = screens[screen] ?: error("unknown screen $screen; one of ${screens.keys}")
        // use closes the server after the PNG and texts are written, and also when any step in
        // between throws.
        StubServer().use { server ->
            SampleData.seed(server)
            val app = RuntimeEnvironment.getApplication()
            // The host's device: a camera, and the camera permission granted.
            shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            // Setup has to come before loginWithAccount, because loginWithAccount writes into the
            // shared services that this call builds.
            SupercellId.setup(app, server.url, SampleData.GAME, socialFeatureEnabled = true)
            // For ids not saved yet, loginWithAccount appends and makes the account current, so
            // logging in reversed leaves the first sample account current. Example: samples [A, B]
            // log in as B then A, giving accounts [B, A] with A current.
            SampleData.accounts.reversed().forEach { SupercellId.loginWithAccount(it) }
            // Blocks until the configuration load ends, so the screen reads the loaded
            // configuration at once; a failed load rethrows here through await.
            runBlocking { SupercellId.remoteConfigurationPromise?.await() }

            // entry() builds a fresh back-stack entry, which reaches MainActivity as an intent
            // extra.
            val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_ENTRY, entry())
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // Runs queued main-thread work 50 times with 20 ms pauses, about one second in all.
            // This lets results posted from background threads reach the views before drawing.
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }

            val root = activity.window.decorView
            // coerceAtLeast(1) keeps createBitmap from getting a zero width or height when the
            // window has no size.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // -Dout overrides the path; otherwise the file is target/screen-<name>.png under the
            // working directory, and missing parent directories are created.
            val file = File(System.getProperty("out") ?: "target/screen-$screen.png").absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen $screen written to $file")
            // Blank strings are dropped, so empty labels don't pad the printed list.
            println("Texts on screen: " + texts(root).filter { it.isNotBlank() })
        }
    }
}

/** The texts of the shown text views in [view], depth first. */
fun texts(view: View): List<String> = when {
    // A hidden or gone view yields nothing, and its children are not visited.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are visited in index order, each subtree fully before the next child.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
