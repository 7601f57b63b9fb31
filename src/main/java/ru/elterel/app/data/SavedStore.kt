package ru.elterel.app.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Сохранённый тайтл: то, что нужно для карточки без запроса к API. */
@Serializable
data class SavedItem(
    val type: String,
    val id: Int,
    val title: String,
    val posterPath: String?,
    val voteAverage: Double,
    val year: String,
)

/** Избранное: хранится на устройстве (SharedPreferences, JSON) и переживает перезапуск. */
class SavedStore(context: Context) {
    private val prefs = context.getSharedPreferences("saved", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(
        prefs.getString(KEY, null)?.let { Json.decodeFromString<List<SavedItem>>(it) } ?: emptyList()
    )
    val items: StateFlow<List<SavedItem>> = state

    /** Убирает тайтл с тем же типом и id, а если его нет — добавляет в начало. */
    fun toggle(item: SavedItem) {
        state.update { list ->
            if (list.any { it.type == item.type && it.id == item.id }) list.filterNot { it.type == item.type && it.id == item.id }
            else listOf(item) + list
        }
        prefs.edit().putString(KEY, Json.encodeToString(state.value)).apply()
    }

    private companion object { const val KEY = "items" }
}
