/*
 * Drives MainActivity on a phone through the home, list, collection, search, saved and detail
 * screens, with each test starting from a fresh launch against its own stub server. Steps wait for
 * text rather than assuming timing, since data arrives from the network. pressBack and the
 * bottom-bar labels move between screens. Network failures come from stopping the stub partway
 * through a test.
 */
package ru.elterel.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elterel.app.data.SavedItem

/** The screens on a phone, from MainActivity against the stub. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val rule = AppRule()
    @get:Rule val compose = composeRule()

    /**
     * onNode needs exactly one node on screen with a scroll-to-index action, or it fails.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true))

    @Test
    fun homeShowsPopularSectionsThatOpenDetailsAndLists() {
        rule.launch()
        compose.waitFor("Популярные фильмы")
        assertFalse(compose.has("Красная линия")) // blocked by id in config.js
        compose.click("Звёздный рубеж")
        compose.waitFor("Дата выхода")
        pressBack()
        compose.waitFor("Популярные фильмы")
        scrollTo("Популярные сериалы")
        // Every section has its own Все link; the last one in the tree belongs to the series
        // section, whose list holds Северный ветер.
        compose.onAllNodesWithText("Все").onLast().performClick()
        compose.waitFor("Северный ветер")
        // The list opens with the tab of the section it came from selected.
        compose.onNodeWithText("Популярные").assertIsSelected()
    }

    @Test
    fun listPagesOnScrollAndSwitchesSortAndCountryThroughTheRoute() {
        rule.launch()
        compose.click("Фильмы")
        compose.waitFor("Звёздный рубеж: Начало")
        assertFalse(compose.has("Тихая гавань"))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2) // the footer loads page 2
        // Тихая гавань arrives only with the second page of three.
        compose.waitFor("Тихая гавань")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        compose.click("Лучшие")
        compose.waitFor("Последний поезд")
        compose.onNodeWithText("Лучшие").assertIsSelected()
        compose.click("Франция")
        // Waits for both conditions, since the old results can stay on screen until the French
        // list arrives.
        compose.waitUntil(timeoutMillis = 15_000) { compose.has("Последний поезд") && !compose.has("Звёздный рубеж") }
        compose.click("Япония")
        // A country with no titles gives the empty-list message.
        compose.waitFor("Ничего не найдено.")
    }

    @Test
    fun collectionsOpenACollectionWithItsOverviewAndParts() {
        rule.launch()
        compose.click("Коллекции")
        compose.click("Частей: 2")
        compose.waitFor("Космическая сага")
        compose.click("Звёздный рубеж: Начало")
        compose.waitFor("20 нояб. 2019")
    }

    @Test
    fun collectionAndCollectionsShowTheirLoadErrors() {
        rule.launch()
        compose.click("Коллекции")
        compose.waitFor("Частей: 2")
        // The server stops after the collections have loaded, so only what is opened next fails.
        rule.server.stop()
        compose.click("Частей: 2")
        compose.waitFor("Не удалось загрузить данные (")
        pressBack()
        // Back on the collections screen, the failure shows too, in its own wording.
        compose.waitFor("Ошибка загрузки: ")
    }

    @Test
    fun searchHintsFindsFilmsAndSeriesAndSaysWhenNothingIsFound() {
        rule.launch()
        compose.click("Поиск")
        compose.waitFor("Введите название фильма или сериала.")
        compose.onNode(hasSetTextAction()).performTextInput("ветер")
        compose.click("Северный ветер") // a series: the card opens it as one
        compose.waitFor("Создатели")
        // The assertion message is the missing text itself.
        listOf("Рэйчел Адамс", "Сезоны", "45 мин.").forEach { assertTrue(it, compose.has(it)) }
        pressBack()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("qqq")
        // This is the search screen's empty message, in lower case; has matches case-sensitively.
        compose.waitFor("ничего не найдено")
    }

    @Test
    fun savedShowsWhatDetailPagesSaved() {
        rule.launch()
        compose.click("Избранное")
        compose.waitFor("Здесь появятся")
        compose.click("Главная")
        compose.click("Звёздный рубеж")
        compose.click("☆")
        // The star toggles: an empty star means not saved and a filled star means saved.
        compose.waitFor("★")
        compose.click("Избранное")
        compose.click("Звёздный рубеж")
        compose.click("★")
        compose.waitFor("☆")
        pressBack()
        // Unsaving on the detail page empties the list once you return to it.
        compose.waitFor("Здесь появятся")
    }

    @Test
    fun movieDetailShowsItsFactsAndWatchScrollsToTheInlinePlayer() {
        val scenario = rule.launch()
        compose.click("Звёздный рубеж")
        compose.waitFor("7 мая 2023")
        listOf("2 ч. 15 мин.", "Режиссёр", "Джон Уэллер", "Сара Линд", "США", "фантастика", "“ За краем карты только звёзды ”", "Экипаж разведчика")
            .forEach { assertTrue(it, compose.has(it)) }
        // The stub's player page for this film's IMDb id, as the config's player HTML shapes it.
        val player = "${rule.server.url}/player?imdb=tt8001001&type=movie"
        // The page is not loaded until Watch is pressed.
        assertTrue(scenario.webViews().none { shadowOf(it).lastLoadedUrl == player })
        compose.click("▶ Смотреть")
        compose.waitUntil(timeoutMillis = 15_000) { scenario.webViews().any { shadowOf(it).lastLoadedUrl == player } }
    }

    @Test
    fun detailTabsOpenTheTrailerAndTheFilmsCollection() {
        rule.launch()
        compose.click("Звёздный рубеж")
        compose.waitFor("Дата выхода")
        scrollTo("Похожие")
        compose.click("Актёры")
        compose.waitFor("Анна Ковальски")
        compose.click("Трейлер")
        // The trailer goes to an outside activity, with the YouTube URL built from the video key.
        assertEquals("https://www.youtube.com/watch?v=stubTrailer1", shadowOf(rule.app).nextStartedActivity.dataString)
        scrollTo("Все части «Звёздный рубеж (Коллекция)»")
        compose.onAllNodesWithText("Все").onLast().performClick()
        compose.waitFor("Космическая сага")
    }

    @Test
    fun blockedTitleShowsOnlyItsNoticeAndAFailedLoadItsMessage() {
        // Seeded into the store before launch, because the blocked title is hidden on the home
        // screen and cannot be reached from there.
        rule.app.saved.toggle(SavedItem("movie", 1005, "Красная линия", null, 6.5, "2022"))
        rule.app.saved.toggle(SavedItem("movie", 1001, "Звёздный рубеж", null, 7.8, "2023"))
        rule.launch()
        compose.click("Избранное")
        compose.click("Красная линия")
        compose.waitFor("Этот фильм недоступен.")
        assertFalse(compose.has("Смотреть") || compose.has("Дата выхода"))
        pressBack()
        rule.server.stop()
        compose.click("Звёздный рубеж")
        // With the server stopped, the detail page shows the raw connection error from the HTTP
        // client.
        compose.waitFor("Failed to connect")
    }
}
