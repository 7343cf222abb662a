/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, that set the SDK up
 * against the test server's config and check what AvatarUtil derives from it: portrait order,
 * background pairs, name limits, and the portraits it draws, decodes or composites. setUpWith
 * writes a config key before setUpSdk so the fetched configuration already holds it. Pixels
 * sampled at fixed points are compared with the colours in the companion object to tell which
 * atlas cell or fallback image was drawn. Loads that finish asynchronously are awaited with
 * idleUntil.
 */
package com.sellerex.id.core

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sellerex.id.SdkTest
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdImage
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarSource
import com.sellerex.id.util.AvatarUtil
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.SampleData
import java.nio.ByteBuffer

/** The entry object and AvatarUtil against the configuration the stand-in serves. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreTest : SdkTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The put must come before setUpSdk: the SDK reads the config during setup, so swapping the
     * calls would test the defaults instead.
     */
    private fun setUpWith(key: String, value: Any) {
        server.config.put(key, value)
        setUpSdk()
    }

    /**
     * The default point (45,45) falls inside the portrait square; the tests pass (45,12), near the
     * top, to hit the background. The cast fails if the view holds anything but a BitmapDrawable.
     */
    private fun pixel(drawable: Drawable?, x: Int = 45, y: Int = 45) = (drawable as BitmapDrawable).bitmap.getPixel(x, y)

    @Test
    fun orderedNamesApplyOnlyAValidSortOrder() {
        setUpSdk()
        assertEquals(listOf("archer", "knight", "wizard"), AvatarUtil.getOrderedNames())
        // sort_order [1, 2, 3] reorders the default archer, knight, wizard into knight, wizard,
        // archer, which shows the configured array is applied.
        setUpWith("sort_order", JSONArray(listOf(1, 2, 3)))
        assertEquals(listOf("knight", "wizard", "archer"), AvatarUtil.getOrderedNames())
    }

    @Test
    fun avatarBackgroundsDropAPairWithABadColour() {
        // The middle pair's second colour isn't a hex string, so the whole pair is dropped and the
        // two good pairs remain as opaque ARGB ints.
        setUpWith("gradients", JSONArray("""[["#FF8800", "#0044AA"], ["#FF8800", "orange"], ["#22AA22", "#FFFF00"]]"""))
        assertEquals(
            listOf(AvatarBackground(0xFFFF8800.toInt(), 0xFF0044AA.toInt()), AvatarBackground(0xFF22AA22.toInt(), 0xFFFFFF00.toInt())),
            AvatarUtil.getAvatarBackgrounds(),
        )
    }

    @Test
    fun validateNameChecksTheConfiguredLimits() {
        setUpSdk()
        // Empty and whitespace-only input count as too short, as does one letter; 13 letters is
        // one over the reported maximum of 12, while three letters pass.
        listOf("", "   ", "A").forEach { assertEquals("profile_name_too_short", AvatarUtil.validateName(it)?.error) }
        assertEquals("profile_name_too_long", AvatarUtil.validateName("A".repeat(13))?.error)
        assertNull(AvatarUtil.validateName("Ann"))
        assertEquals(12, AvatarUtil.getMaxNameLength())
    }

    @Test
    fun loadPortraitShowsTheNamedPortraitElseUnknownUser() {
        setUpSdk()
        val view = ImageView(app)
        // A solid red background shows at (45,12) and the wizard cell at the centre; an unknown
        // name falls back to the unknown-user image.
        AvatarUtil.loadPortrait(AvatarSource("wizard", AvatarBackground(Color.RED, Color.RED)), view, app.resources)
        assertEquals(listOf(WIZARD, Color.RED), listOf(pixel(view.drawable), pixel(view.drawable, 45, 12)))
        AvatarUtil.loadPortrait(AvatarSource("ghost", AvatarBackground(Color.RED, Color.BLUE)), view, app.resources)
        assertEquals(UNKNOWN, pixel(view.drawable))
    }

    @Test
    fun loadImageGivesThePortraitPixelsElseUnknownUser() {
        setUpSdk()
        val pixels = mutableMapOf<String, List<Int>>()
        // Avatar strings are name:colour:colour. The callback gets raw ARGB_8888 bytes with the
        // width and height, which are copied into a new bitmap for sampling, keyed by the name
        // part.
        listOf("wizard:#FFFF8800:#FFFF8800", "ghost:#FFFF8800:#FFFF8800").forEach { avatar ->
            AvatarUtil.loadImage(avatar) { bytes, _, w, h ->
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { copyPixelsFromBuffer(ByteBuffer.wrap(bytes!!)) }
                pixels[avatar.substringBefore(":")] = listOf(bitmap.getPixel(45, 45), bitmap.getPixel(45, 12))
            }
        }
        // Both loads call back asynchronously, so the test idles until both entries exist.
        idleUntil { pixels.size == 2 }
        assertEquals(listOf(WIZARD, 0xFFFF8800.toInt()), pixels["wizard"])
        assertEquals(UNKNOWN, pixels["ghost"]!![0])
    }

    @Test
    fun avatarCompositeCallsBackOnceWithEveryAvatar() {
        setUpSdk()
        val composites = mutableListOf<Drawable>()
        // Mixes a full avatar string, an unknown name and a bare name; the composite lays them out
        // side by side, sampled at x 45, 105 and 165.
        val avatars = listOf(IdImage("knight:#FFFF8800:#FF0044AA", null), IdImage("ghost", null), IdImage("wizard", null))
        AvatarUtil.loadAvatarComposite(avatars, app.resources) { composites += it }
        idleUntil { composites.isNotEmpty() }
        // The extra idle gives a second callback time to arrive, so the size check catches a
        // duplicate call.
        idleUntil()
        assertEquals(1, composites.size)
        assertEquals(listOf(KNIGHT, UNKNOWN, WIZARD), listOf(45, 105, 165).map { pixel(composites[0], it) })
    }

    @Test
    fun savedAccountsComeBackAfterSetupAgain() {
        setUpSdk()
        // Calls setup a second time; the accounts stored by the first setup must be read back
        // unchanged.
        SupercellId.setup(app, server.url, SampleData.GAME, true)
        assertEquals(SampleData.accounts, SupercellId.accounts)
    }

    private companion object {
        /** The colours of the squares in portraits.png's cells 0 and 1, and unknown_user.png's grey. */
        val KNIGHT = 0xFFF25555.toInt()
        val WIZARD = 0xFFF28455.toInt()
        val UNKNOWN = 0xFF808080.toInt()
    }
}
