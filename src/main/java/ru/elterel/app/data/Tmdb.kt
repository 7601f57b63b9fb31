package ru.elterel.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Клиент TMDB v3 по адресам и ключу из [cfg], через общий OkHttp приложения.
 * Неудачный ответ (не 2xx) бросает исключение с текстом для экрана.
 */
class Tmdb(private val http: OkHttpClient, val cfg: RemoteConfig) {
    /** Подборка для экрана списка: тип ("movie"/"tv"), сортировка и страна производства (пусто — все). */
    data class ListQuery(val type: String, val sort: String = "popular", val country: String = "")

    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    fun img(path: String?, size: String): String? = path?.let { "${cfg.imgBase}/$size$it" }

    suspend fun detail(type: String, id: Int): Detail =
        get("$type/$id", "append_to_response" to "credits,videos,recommendations,external_ids")

    private var genres: Map<Int, String>? = null

    /** Жанры фильмов и сериалов вместе: id → название; загружаются один раз. */
    suspend fun genreMap(): Map<Int, String> = genres
        ?: listOf("movie", "tv").flatMap { get<Genres>("genre/$it/list").genres }.associate { it.id to it.name }.also { genres = it }

    suspend fun collection(id: Int): Collection = get("collection/$id")

    suspend fun list(q: ListQuery, page: Int): Results<MediaItem> {
        val sort = when (q.sort) {
            "top_rated" -> "vote_average.desc"
            "new" -> if (q.type == "tv") "first_air_date.desc" else "primary_release_date.desc"
            else -> "popularity.desc"
        }
        val country = if (q.country.isEmpty()) emptyArray() else arrayOf("with_origin_country" to q.country)
        return get("discover/${q.type}", "sort_by" to sort, "page" to page.toString(), *country)
    }

    /** Фильмы и сериалы по названию (люди из ответа отбрасываются). */
    suspend fun search(query: String): List<MediaItem> =
        get<Results<MediaItem>>("search/multi", "query" to query).results.filter { it.mediaType == "movie" || it.mediaType == "tv" }

    fun isBlocked(detail: Detail): Boolean =
        blocked(detail.id, detail.originCountry + detail.productionCountries.map { it.code }, detail.originalLanguage)

    fun visible(item: MediaItem): Boolean = !blocked(item.id, item.originCountry, item.originalLanguage)

    private fun blocked(id: Int, countries: List<String>, language: String?) =
        id.toString() in cfg.blockedIds || countries.any { it in cfg.blockedCountries } || language in cfg.blockedLanguages

    private suspend inline fun <reified T> get(path: String, vararg params: Pair<String, String>): T = withContext(Dispatchers.IO) {
        val url = "${cfg.apiBase}/$path".toHttpUrl().newBuilder()
            .addQueryParameter("api_key", cfg.apiKey)
            .addQueryParameter("language", cfg.language)
            .apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        http.newCall(Request.Builder().url(url).build()).execute().use {
            if (!it.isSuccessful) error("Сервер ответил ${it.code}")
            json.decodeFromString<T>(it.body!!.string())
        }
    }

    @Serializable
    private class Genres(val genres: List<Genre> = emptyList())
}
