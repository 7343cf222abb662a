/*
 * Shared Robolectric harness. Each test gets a fresh stub server seeded with sample data and can
 * set the SDK up against it. It can also launch MainActivity on a back-stack entry, driving the
 * main looper until the queued work settles.
 */
package com.sellerex.id

import android.content.Intent
import android.os.Looper
import android.view.View
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.SampleData
import stubs.StubServer

/** Base of the tests: a backend stand-in with the sample data, and the SDK set up against it. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // A new server per test keeps requests recorded in one test out of the next.
        server = StubServer()
        SampleData.seed(server)
    }

    @After
    fun stopServer() = server.close()

    /** Sets the SDK up as the host does, saves the sample accounts and waits for the configuration. */
    fun setUpSdk(social: Boolean = true, accounts: List<IdAccount> = SampleData.accounts) {
        SupercellId.setup(RuntimeEnvironment.getApplication(), server.url, SampleData.GAME, social)
        accounts.forEach { SupercellId.loginWithAccount(it) }
        // Logging the first account in again makes it the last one logged in.
        accounts.firstOrNull()?.let { SupercellId.loginWithAccount(it) }
        // Blocks until the remote configuration has loaded, so tests start with it in place.
        await(SupercellId.remoteConfigurationPromise!!)
    }

    /**
     * withTimeout fails the test with a timeout exception after 10 seconds instead of hanging.
     */
    fun <T> await(deferred: Deferred<T>): T = runBlocking { withTimeout(10_000) { deferred.await() } }

    /** Runs the main looper until [done] holds, letting background requests finish. */
    fun idleUntil(done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 10_000
        // The do-while idles at least once, so the default condition just drains pending
        // main-thread work.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("condition not reached")
    }

    fun launch(entry: BackStack.Entry): MainActivity = controller(entry).get()

    /** The screen of [entry] started with its lifecycle at hand, for leaving and coming back. */
    fun controller(entry: BackStack.Entry): ActivityController<MainActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(MainActivity.EXTRA_ENTRY, entry)
        // setup drives the activity to resumed; idleUntil then runs the work that queued up.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idleUntil() }
    }

    fun texts(view: View): List<String> = example.texts(view)
}
