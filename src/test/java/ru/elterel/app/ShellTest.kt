/*
 * Checks the app shell around the screens: the config retries at start, the phone and TV layouts,
 * the ad slot under different configs, Watch on a TV, and PlayerActivity on its own. Config
 * changes are made on the stub before launch. The retry test steps the main looper's clock by hand
 * to time each wait.
 */
package ru.elterel.app

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithText
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elterel.app.player.PlayerActivity

/** The start, the phone and TV shells with the ad slot, and the player. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule val rule = AppRule()
    @get:Rule val compose = composeRule()

    /**
     * The top edge of the node's bounds, used to compare where bar items sit.
     */
    private fun top(text: String) = compose.onNodeWithText(text).getBoundsInRoot().top

    @Test
    fun startRetriesFourTimesWithGrowingWaitsThenOffersToRetry() {
        val config = rule.server.configJs
        // With no config, the stub answers 503 and counts each request.
        rule.server.configJs = null
        rule.launch()
        val looper = shadowOf(Looper.getMainLooper())
        listOf(2_000L, 4_000L, 6_000L).forEachIndexed { i, wait ->
            compose.waitUntil("attempt ${i + 1}", 15_000) { rule.server.configRequests == i + 1 }
            Thread.sleep(300) // the stub counts a request before the app has its answer
            compose.waitForIdle()
            // Advances the clock to just before the next attempt is due, for example 1.9 of the
            // first 2 seconds; the count must not grow yet.
            looper.idleFor(Duration.ofMillis(wait - 100))
            Thread.sleep(300)
            assertEquals(i + 1, rule.server.configRequests)
            // The last 100 ms bring the next attempt.
            looper.idleFor(Duration.ofMillis(100))
        }
        compose.waitUntil("attempt 4", 15_000) { rule.server.configRequests == 4 }
        // After the fourth failure, the start stops retrying and shows the error with a retry
        // button.
        compose.waitFor("Не удалось подключиться: Нет соединения с сервером")
        assertEquals(4, rule.server.configRequests)
        rule.server.configJs = config
        compose.click("Повторить")
        compose.waitFor("Популярные фильмы")
    }

    @Test
    fun phoneShellHasTheBottomBarAndTheAdFromConfig() {
        val scenario = rule.launch()
        compose.waitFor("Популярные фильмы")
        // The same top edge means the bar lays its items out in one row.
        assertEquals(top("Главная"), top("Избранное"))
        val ad = scenario.webViews().single()
        assertTrue(shadowOf(ad).lastLoadDataWithBaseURL.data.contains("Реклама"))
    }

    @Test
    fun withoutAdHtmlThereIsNoAd() {
        // Dropping every line that mentions adHtml leaves the config without an ad.
        rule.server.configJs = rule.server.configJs!!.lines().filterNot { "adHtml" in it }.joinToString("\n")
        val scenario = rule.launch()
        compose.waitFor("Популярные фильмы")
        assertTrue(scenario.webViews().isEmpty())
    }

    @Test
    fun tvShellHasTheSideRailAndNoAdUnlessConfigAllowsIt() {
        val scenario = rule.launch(tv = true)
        compose.waitFor("Популярные фильмы")
        // On TV the items stack in a rail, one above another.
        assertTrue(top("Коллекции") < top("Поиск"))
        // The stub's config has adTv off, so there is no ad on TV.
        assertTrue(scenario.webViews().isEmpty())
    }

    @Test
    fun tvShowsTheAdWithAdTv() {
        rule.server.configJs = rule.server.configJs!!.replace("adTv: false", "adTv: true")
        val scenario = rule.launch(tv = true)
        compose.waitFor("Популярные фильмы")
        assertEquals(1, scenario.webViews().size)
    }

    @Test
    fun tvWatchHandsThePlayerPageToAnotherApp() {
        rule.launch(tv = true)
        compose.click("Звёздный рубеж")
        compose.click("▶ Смотреть")
        // On TV, the player page is sent as a VIEW intent instead of loading inline.
        val intent = shadowOf(rule.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("${rule.server.url}/player?imdb=tt8001001&type=movie", intent.dataString)
    }

    @Test
    fun playerActivityShowsTheUrlFullScreen() {
        val url = "${rule.server.url}/player?imdb=tt8001001&type=movie"
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.intent(rule.app, url, "Звёздный рубеж")).setup().get()
        // The activity's content view is the WebView itself.
        val web = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals("Звёздный рубеж", activity.title)
    }
}
