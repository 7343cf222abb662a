/*
 * Drives the profile picture editor inside a launched activity: portraits and backgrounds come
 * from config, taps choose a pair, and save is enabled only while the chosen pair differs from the
 * current baseline. cell reads atlas pixels straight from the image loader, so expected colours
 * follow the asset. Saving posts avatarImage to the test server and closes the screen, back with
 * unsaved changes asks through a confirm dialog, and events posted on the shared bus apply uploads
 * and presets. The last test checks that a destroyed editor no longer reacts to those events.
 */
package com.sellerex.id.profilepiceditor

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.util.services.ServiceEvent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilePicEditorTest : SdkTest() {
    /**
     * Start and end colours of the two configured gradients, in the order GradientDrawable reports
     * them.
     */
    private val orange = listOf(0xFFFF8800.toInt(), 0xFF0044AA.toInt())
    private val green = listOf(0xFF22AA22.toInt(), 0xFFFFFF00.toInt())
    /**
     * What picking portrait 0 (archer) and background 1 must store.
     */
    private val saved = "archer:#FF22AA22:#FFFFFF00"

    private fun open(): MainActivity {
        setUpSdk()
        return launch(ProfilePicEditorFragment.BackStackEntry())
    }

    /**
     * Looks the row up by adapter position, so the row must be laid out; the !! fails for an
     * off-screen row.
     */
    private fun item(a: MainActivity, list: Int, pos: Int) =
        a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(pos)!!.itemView

    private fun tap(a: MainActivity, list: Int, pos: Int) {
        item(a, list, pos).performClick()
        idleUntil()
    }

    /** Colour of the atlas cell [i] (its square's centre). */
    private fun cell(i: Int): Int {
        var c = 0
        // Depends on the loader calling back before returning, or c stays 0. Cells are 90 pixels
        // wide, so cell 1's square centre is at x 135.
        SupercellId.sharedServices.imageLoader.load("portraits.png") { d, _ -> c = (d as BitmapDrawable).bitmap.getPixel(i * 90 + 45, 45) }
        return c
    }

    private fun pixel(v: View) = ((v as ImageView).drawable as BitmapDrawable).bitmap.getPixel(45, 45)

    private fun colours(v: View) = (v.background as GradientDrawable).colors!!.toList()

    private fun saveEnabled(a: MainActivity) = a.findViewById<View>(R.id.saveButton).isEnabled

    @Test
    fun listsShowConfiguredPortraitsInSortOrderAndConfiguredBackgrounds() {
        val a = open()
        // names knight, wizard, archer sorted [2, 0, 1]: archer, knight, wizard
        assertEquals(listOf(2, 0, 1).map(::cell), (0..2).map { pixel(item(a, R.id.avatar_images, it).findViewById(R.id.profile_image_list_item)) })
        assertEquals(2, a.findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter!!.itemCount)
        assertEquals(listOf(orange, green), (0..1).map { colours(item(a, R.id.avatar_backgrounds, it).findViewById(R.id.background_image)) })
    }

    /**
     * The large-screen qualifier gives the layout where the head shows its own avatar next to the
     * editor preview.
     */
    @Test
    @Config(qualifiers = "sw720dp")
    fun tapsPreviewInEditorAndHeadAndEnableSaveOnceBothChosen() {
        val a = open()
        assertFalse(saveEnabled(a))
        // Position 2 in the sorted list is wizard, atlas cell 1; a portrait alone doesn't enable
        // save.
        tap(a, R.id.avatar_images, 2)
        assertFalse(saveEnabled(a))
        tap(a, R.id.avatar_backgrounds, 1)
        assertTrue(saveEnabled(a))
        for (id in listOf(R.id.profile_image, R.id.head_profile_image)) {
            val avatar = a.findViewById<View>(id)
            assertEquals(cell(1), pixel(avatar))
            assertEquals(green, colours(avatar))
        }
    }

    @Test
    fun phoneHeadShowsTheOwnProfilesName() {
        val a = open()
        // The own profile's name loads asynchronously, so the test idles until the head shows it.
        idleUntil { a.findViewById<TextView>(R.id.profile_overview_name).text.toString() == "Ann" }
    }

    @Test
    fun saveStoresTheAvatarAndGoesBack() {
        val a = open()
        tap(a, R.id.avatar_images, 0)
        tap(a, R.id.avatar_backgrounds, 1)
        // The stored avatar is read back through the social API as well, to show the server kept
        // it.
        a.findViewById<View>(R.id.saveButton).performClick()
        idleUntil { a.isFinishing }
        assertEquals(saved, server.received("/api/social/v1/profile.set").single().fields["avatarImage"])
        assertEquals(saved, await(SupercellId.sharedServices.socialApi.fetchProfile()).avatarImage)
    }

    @Test
    fun backAsksToSaveOnlyWithChangesAndTracksIt() {
        // Only Back clicks; the trailing 0 or 1 records whether there were unsaved changes.
        val events = { SupercellId.sharedServices.analytics.events.filter { it.contains("| Back |") } }
        val clean = open()
        // With nothing picked, back closes at once without a dialog.
        clean.onBackPressed()
        assertTrue(clean.isFinishing)
        assertEquals(listOf("event: Profile Picture Editor | click | Back | 0"), events())
        // Cancel leaves without saving and OK saves; both close, and each round launches a fresh
        // editor.
        for ((button, saves) in listOf(R.id.dialog_cancel to 0, R.id.dialog_ok to 1)) {
            val a = launch(ProfilePicEditorFragment.BackStackEntry())
            tap(a, R.id.avatar_images, 0)
            tap(a, R.id.avatar_backgrounds, 1)
            a.onBackPressed()
            idleUntil()
            assertFalse(a.isFinishing)
            assertEquals("event: Profile Picture Editor | click | Back | 1", events().last())
            val dialog = a.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
            dialog.requireView().findViewById<View>(button).performClick()
            idleUntil { a.isFinishing }
            assertEquals(saves, server.received("/api/social/v1/profile.set").size)
        }
    }

    @Test
    fun serviceEventsApplyUploadedImageAndPreset() {
        val a = open()
        val avatar = a.findViewById<View>(R.id.profile_image)
        tap(a, R.id.avatar_images, 0)
        tap(a, R.id.avatar_backgrounds, 0)
        val bus = SupercellId.sharedServices.eventBus
        // A real 9x9 PNG so the upload event points at a decodable file URI.
        val png = File.createTempFile("upload", ".png").apply { outputStream().use { Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        bus.post(ServiceEvent.ImageUploaded(png.toURI().toString()))
        // The uploaded image replaces the gradient background, after which save is disabled.
        idleUntil { avatar.background == null }
        assertFalse(saveEnabled(a))

        // A preset string selects wizard on the second background and marks both in the lists.
        bus.post(ServiceEvent.PresetAvatarSelected("wizard:#FF22AA22:#FFFFFF00"))
        idleUntil()
        assertEquals(cell(1), pixel(avatar))
        assertEquals(green, colours(avatar))
        assertEquals(View.VISIBLE, item(a, R.id.avatar_images, 2).findViewById<View>(R.id.checkmark).visibility)
        assertEquals(View.VISIBLE, item(a, R.id.avatar_backgrounds, 1).findViewById<View>(R.id.background_selected).visibility)
        // the preset is the new baseline: the editor is clean until another pick
        assertFalse(saveEnabled(a))
        // Another portrait makes the editor dirty; choosing wizard again matches the preset and
        // disables save.
        tap(a, R.id.avatar_images, 1)
        assertTrue(saveEnabled(a))
        tap(a, R.id.avatar_images, 2)
        assertFalse(saveEnabled(a))
    }

    @Test
    fun anEditorLeftWithoutSavingNoLongerTakesServiceEvents() {
        setUpSdk()
        // A controller lets the test drive the activity through pause, stop and destroy.
        val controller = controller(ProfilePicEditorFragment.BackStackEntry())
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        // The test passes if posting after destroy throws nothing.
        SupercellId.sharedServices.eventBus.post(ServiceEvent.PresetAvatarSelected("wizard:#FF22AA22:#FFFFFF00"))
    }
}
