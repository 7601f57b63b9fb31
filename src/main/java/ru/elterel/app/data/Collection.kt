package ru.elterel.app.data

import kotlinx.serialization.Serializable

/**
 * Коллекция — серия связанных фильмов (например, «Миссия невыполнима»).
 */
@Serializable
data class Collection(
    val id: Int,
    val name: String = "",
    val overview: String? = null,
    val parts: List<MediaItem> = emptyList(),
) {
    /**
     * Имя коллекции без суффикса `(Коллекция)` в конце:
     * "Миссия невыполнима (Коллекция)" → "Миссия невыполнима".
     */
    val cleanName: String
        get() = name.replace(Regex("""\s*\([Кк]оллекция\)\s*$"""), "")
}
