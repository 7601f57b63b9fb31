/*
 * Checks the data layer against the stub server, with most calls blocking under runBlocking.
 * Config parsing and the Tmdb visibility rules are checked on an inline config. Config loading
 * goes through the stub's config.js and the copy kept in shared preferences. The TMDB calls hit
 * the stub's API, whose pages hold three results. Saved titles are checked across fresh SavedStore
 * instances that share the device storage.
 */
package ru.elterel.app

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elterel.app.data.Country
import ru.elterel.app.data.Detail
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.RemoteConfig
import ru.elterel.app.data.SavedItem
import ru.elterel.app.data.SavedStore
import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.ReleaseDateComparator

/** The data layer: config rules and loading, the TMDB client against the stub, the saved titles. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    @get:Rule val rule = AppRule()

    /**
     * Loads the config from the stub, so apiBase and the key both point at it, then builds a
     * client on the app's shared OkHttp instance.
     */
    private fun tmdb() = Tmdb(rule.app.http, runBlocking { RemoteConfig.load(rule.app, rule.app.http) })

    @Test
    fun configBlocksIdsCountriesAndLanguagesAndShapesUrls() {
        val cfg = RemoteConfig.parse(
            """APP_CONFIG = { blockedIds: [7], blockedCountries: ["ru"], blockedLanguages: ['KO'], adHeight: 1000,
            |playerHtml: '<iframe src="https://p.example/?imdb={imdb_id}&t={type}">',""".trimMargin()
        )!!
        val tmdb = Tmdb(OkHttpClient(), cfg)
        assertFalse(tmdb.visible(MediaItem(7)))
        assertFalse(tmdb.visible(MediaItem(1, originCountry = listOf("SU")))) // RU blocks SU
        assertFalse(tmdb.visible(MediaItem(2, originalLanguage = "ru"))) // and the ru language
        assertFalse(tmdb.visible(MediaItem(3, originalLanguage = "ko")))
        assertTrue(tmdb.visible(MediaItem(4, originCountry = listOf("US"), originalLanguage = "en")))
        assertTrue(tmdb.isBlocked(Detail(5, productionCountries = listOf(Country("RU")))))
        assertFalse(tmdb.isBlocked(Detail(6, originCountry = listOf("US"), originalLanguage = "en")))
        // The config asks for 1000 and gets 400, so parsing caps the ad height.
        assertEquals(400, cfg.adHeight)
        assertEquals("https://p.example/?imdb=tt1&t=movie", cfg.playerUrl("movie", 5, "tt1"))
        // Without an IMDb id, the imdb parameter gives way to tmdb with the TMDB id, which is 5
        // here.
        assertEquals("https://p.example/?tmdb=5&t=tv", cfg.playerUrl("tv", 5, null))
        assertNull(tmdb.img(null, "w500"))
        assertEquals("${cfg.imgBase}/w500/a.jpg", tmdb.img("/a.jpg", "w500"))
    }

    @Test
    fun configIsLoadedFreshKeptAndUsedWhenTheSiteFails() = runBlocking {
        val fresh = RemoteConfig.load(rule.app, rule.app.http)
        assertEquals("${rule.server.url}/api/3", fresh.apiBase)
        rule.server.configJs = "<html>error</html>" // not a config: the kept copy stays
        assertEquals(fresh, RemoteConfig.load(rule.app, rule.app.http))
        // With the server down, the copy kept from the first load is still returned.
        rule.server.stop()
        assertEquals(fresh, RemoteConfig.load(rule.app, rule.app.http))
        // commit writes at once, so the next load finds no kept copy and has to fail with its
        // message.
        rule.app.getSharedPreferences("remote_config", 0).edit().clear().commit()
        assertEquals("Нет соединения с сервером", runCatching { RemoteConfig.load(rule.app, rule.app.http) }.exceptionOrNull()?.message)
    }

    @Test
    fun tmdbCallsBringDetailsListsSearchAndCollections() = runBlocking {
        val tmdb = tmdb()
        val film = tmdb.detail("movie", 1001)
        assertEquals("Звёздный рубеж", film.displayTitle)
        assertEquals("tt8001001", film.imdb)
        assertEquals("stubTrailer1", film.videos!!.results.single().key)
        assertEquals(listOf(1002), film.recommendations!!.results.map { it.id })
        assertEquals("Анна Ковальски", film.credits!!.cast.first().name)
        assertEquals(5001, film.belongsToCollection!!.id)
        // The stub builds a series' IMDb id as tt9 plus its id, so 2001 gives tt92001.
        assertEquals("tt92001", tmdb.detail("tv", 2001).imdb)
        val genres = tmdb.genreMap()
        assertEquals("фантастика" to "детектив", genres[878] to genres[9648])
        val best = tmdb.list(Tmdb.ListQuery("movie", "top_rated"), 1)
        // Top rated sorts by vote average, highest first; the stub's pages of three give three
        // pages here.
        assertEquals(listOf(1004, 1001, 1003) to 3, best.results.map { it.id } to best.totalPages)
        assertEquals(listOf(2003, 2001, 2004), tmdb.list(Tmdb.ListQuery("tv", "new"), 1).results.map { it.id })
        assertEquals(listOf(2002), tmdb.list(Tmdb.ListQuery("tv", country = "GB"), 1).results.map { it.id })
        // Search covers both types and returns each result with its media type, most popular first
        // in the stub.
        assertEquals(listOf("movie" to 1001, "movie" to 1002), tmdb.search("звёзд").map { it.mediaType to it.id })
        assertEquals(listOf(1001, 1002), tmdb.collection(5001).parts.map { it.id })
    }

    @Test
    fun aFailedCallThrowsWithItsStatus() {
        val wrongKey = tmdb().let { Tmdb(rule.app.http, it.cfg.copy(apiKey = "wrong")) }
        assertEquals("Сервер ответил 401", runCatching { runBlocking { wrongKey.genreMap() } }.exceptionOrNull()?.message)
    }

    @Test
    fun savedTogglesByTypeAndIdAndIsKeptOnTheDevice() {
        val film = SavedItem("movie", 1, "А", null, 7.0, "2020")
        SavedStore(rule.app).apply { toggle(film); toggle(film.copy(type = "tv")) }
        // Items come back newest first, and a new SavedStore reads what the old one wrote.
        assertEquals(listOf("tv", "movie"), SavedStore(rule.app).items.value.map { it.type })
        SavedStore(rule.app).toggle(film)
        // A second toggle of the same type and id removes it, leaving only the series.
        assertEquals(listOf(film.copy(type = "tv")), SavedStore(rule.app).items.value)
    }

    @Test
    fun collectionPartsSortByReleaseDateWithUndatedLast() {
        val parts = listOf(MediaItem(1, releaseDate = ""), MediaItem(2, releaseDate = "2023-05-07"), MediaItem(3), MediaItem(4, releaseDate = "2019-11-20"))
        // Dated parts come first in date order. The empty date and the missing one tie at the end,
        // and the stable sortedWith keeps them as given, 1 before 3.
        assertEquals(listOf(4, 2, 1, 3), parts.sortedWith(ReleaseDateComparator()).map { it.id })
    }
}
