/*
 * Launches the app once against the stub server as a manual start command, prints the semantics
 * tree and saves a PNG of the window. It renders with Robolectric's native graphics and sets a
 * phone screen unless zona.tv is true. It waits for the home screen and, briefly, for posters,
 * then copies the window's pixels twice so that the saved image is taken after the crossfade.
 */
package ru.elterel.app

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import java.nio.ByteBuffer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): the stub, then MainActivity on a phone or, with -Dzona.tv=true, on a TV;
 * prints what the screen shows and saves it to target/screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    /**
     * Read from the JVM's system properties; any value but true means a phone.
     */
    private val tv = System.getProperty("zona.tv") == "true"
    @get:Rule val app = AppRule()
    // ui-test's own dispatcher here, not composeRule()'s main-thread one: under that, coil fetches posters on the
    // main thread and fails (NetworkOnMainThreadException). Its race with effects' frames (see composeRule) showed
    // only in tests that click through screens, not in this one launch and wait.
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        // A TV gets its screen from AppRule.launch, so only the phone size is set here.
        if (!tv) RuntimeEnvironment.setQualifiers("w411dp-h891dp")
        // The first NIO-buffer call into native graphics must come from this thread: made first on
        // coil's decoder thread, it aborts the JVM (JniConstants: class not found).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        val scenario = app.launch(tv)
        compose.waitFor("Популярные")
        // Posters decode off the main thread; a title's fallback text goes when its image is in.
        runCatching { compose.waitUntil(10_000) { compose.onAllNodesWithText("Звёздный рубеж", useUnmergedTree = true).fetchSemanticsNodes().size == 1 } }
        println(compose.onRoot().printToString())
        compose.waitForIdle()
        lateinit var window: android.view.Window
        scenario.onActivity { window = it.window }
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var result = -1
        // coil's crossfade starts at the first draw and runs on the wall clock: draw, wait it out, draw again.
        repeat(2) {
            if (it == 1) Thread.sleep(500)
            compose.runOnUiThread {
                PixelCopy.request(window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
                // PixelCopy posts its result to the main looper; idling the looper runs the
                // callback, so result is set before the next step.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        check(result == PixelCopy.SUCCESS)
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }
}
