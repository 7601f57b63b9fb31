/*
 * Gives each Robolectric test a fresh stub server and the launch, wait and click helpers the UI
 * tests share. The rule starts the stub before each test, points the zona.site property at it and
 * shuts it down after. launch then sets the screen and touchscreen for the device kind and starts
 * MainActivity. The text helpers poll the semantics tree for up to 15 seconds, and webViews finds
 * the WebViews in the activity's window.
 */
package ru.elterel.app

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Each test's stub on 127.0.0.1 with `zona.site` pointing at it; [launch] starts MainActivity as a user does. */
class AppRule : ExternalResource() {
    /**
     * Set in before, so it is usable only while a test runs; each test gets its own port.
     */
    lateinit var server: StubServer
    val app: ZonaApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        server = StubServer().start()
        System.setProperty("zona.site", server.url)
    }

    override fun after() = server.stop()

    /** A TV is a device without a touchscreen, and has a TV's screen. */
    fun launch(tv: Boolean = false): ActivityScenario<MainActivity> {
        if (tv) RuntimeEnvironment.setQualifiers("w960dp-h540dp-land")
        // Set on every launch, before the activity starts: phones get the touchscreen and TVs lose
        // it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv)
        return ActivityScenario.launch(MainActivity::class.java)
    }
}

/**
 * The compose rule for MainActivity's tests. Effects resume on the main thread, as in the app: with ui-test's
 * default dispatcher, an effect coming back from `withContext(Dispatchers.IO)` would run the next frame on the IO
 * thread, racing the test's own frames. Effects' delays then run on the main looper's clock. (Coil then fetches
 * posters on the main thread and fails, so posters show their fallback titles in these tests.)
 */
@OptIn(ExperimentalTestApi::class)
fun composeRule() = createEmptyComposeRule(Dispatchers.Main)

fun ComposeTestRule.has(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitFor(text: String) = waitUntil("\"$text\" on screen", 15_000) { has(text) }

fun ComposeTestRule.click(text: String) {
    // This wait needs an exact text match, which is stricter than has, since has also accepts
    // substrings.
    waitUntil("\"$text\" to click", 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    // Into view first where it sits in a scrolling list: a tap below the viewport would land on the ad or the bar.
    onAllNodesWithText(text)[0].apply { runCatching { performScrollTo() } }.performClick()
}

fun ActivityScenario<MainActivity>.webViews(): List<WebView> {
    // Returns the view followed, depth first, by every descendant.
    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    var found = emptyList<WebView>()
    // onActivity runs the block on the main thread before it returns, so found is filled in by the
    // time it is read.
    onActivity { found = all(it.window.decorView).filterIsInstance<WebView>() }
    return found
}
