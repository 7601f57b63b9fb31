package ru.elterel.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Карточка фильма или сериала: `/movie/{id}` или `/tv/{id}` с титрами, видео, рекомендациями и IMDb id. */
@Serializable
data class Detail(
    val id: Int,
    val title: String? = null,
    val name: String? = null,
    @SerialName("original_title") val originalTitle: String? = null,
    @SerialName("original_name") val originalName: String? = null,
    @SerialName("release_date") val releaseDate: String? = null,
    @SerialName("first_air_date") val firstAirDate: String? = null,
    @SerialName("poster_path") val posterPath: String? = null,
    @SerialName("vote_average") val voteAverage: Double = 0.0,
    val tagline: String = "",
    val overview: String? = null,
    val runtime: Int? = null,
    @SerialName("episode_run_time") val episodeRunTime: List<Int> = emptyList(),
    @SerialName("number_of_seasons") val numberOfSeasons: Int? = null,
    val genres: List<Genre> = emptyList(),
    @SerialName("production_countries") val productionCountries: List<Country> = emptyList(),
    @SerialName("origin_country") val originCountry: List<String> = emptyList(),
    @SerialName("original_language") val originalLanguage: String? = null,
    @SerialName("created_by") val createdBy: List<Person> = emptyList(),
    val credits: Credits? = null,
    val videos: Results<Video>? = null,
    val recommendations: Results<MediaItem>? = null,
    @SerialName("belongs_to_collection") val belongsToCollection: CollectionRef? = null,
    @SerialName("imdb_id") val imdbId: String? = null,
    @SerialName("external_ids") val externalIds: ExternalIds? = null,
) {
    val displayTitle: String get() = title ?: name ?: ""
    val originalDisplay: String get() = originalTitle ?: originalName ?: ""
    /** Дата выхода фильма или первой серии; пустая строка TMDB — нет даты. */
    val date: String? get() = (releaseDate ?: firstAirDate)?.ifEmpty { null }
    /** У фильмов imdb_id в самой карточке, у сериалов — в external_ids. */
    val imdb: String? get() = imdbId ?: externalIds?.imdbId

    fun mediaItem(type: String) = SavedItem(type, id, displayTitle, posterPath, voteAverage, date?.take(4) ?: "")
}

@Serializable
data class Genre(val id: Int, val name: String = "")

@Serializable
data class Country(@SerialName("iso_3166_1") val code: String = "", val name: String = "")

/** Член съёмочной группы (`job`) или создатель сериала. */
@Serializable
data class Person(val name: String = "", val job: String? = null)

@Serializable
data class Credits(val cast: List<CastMember> = emptyList(), val crew: List<Person> = emptyList())

@Serializable
data class Video(val key: String = "", val site: String = "", val type: String = "")

@Serializable
data class CollectionRef(val id: Int, val name: String = "")

@Serializable
data class ExternalIds(@SerialName("imdb_id") val imdbId: String? = null)
