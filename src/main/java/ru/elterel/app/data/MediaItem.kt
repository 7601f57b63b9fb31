package ru.elterel.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Фильм или сериал в списках TMDB (подборки, поиск, рекомендации, части коллекции). */
@Serializable
data class MediaItem(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("vote_average") val voteAverage: Double = 0.0,
    @SerialName("release_date") val releaseDate: String? = null,
    @SerialName("first_air_date") val firstAirDate: String? = null,
    @SerialName("genre_ids") val genreIds: List<Int> = emptyList(),
    /** "movie" или "tv"; есть только в смешанных списках (поиск, рекомендации). */
    @SerialName("media_type") val mediaType: String? = null,
    @SerialName("origin_country") val originCountry: List<String> = emptyList(),
    @SerialName("original_language") val originalLanguage: String? = null,
) {
    val displayTitle: String get() = title ?: name ?: ""
    val date: String? get() = releaseDate ?: firstAirDate
}

/** Страница ответа TMDB: `results` и число страниц. */
@Serializable
data class Results<T>(
    val results: List<T> = emptyList(),
    @SerialName("total_pages") val totalPages: Int = 1,
)
