package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlin.coroutines.cancellation.CancellationException
import ru.elterel.app.data.Collection
import ru.elterel.app.data.Tmdb

/** How many pages of popular films are searched for collections. */
private const val SCAN_PAGES = 3

/** Коллекции, найденные среди популярных фильмов: те, где видно хотя бы две части. */
@Composable
fun CollectionsScreen(tmdb: Tmdb, go: (String) -> Unit) {
    val found = remember { mutableStateListOf<Collection>() }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    LaunchedEffect(Unit) {
        try {
            val seen = mutableSetOf<Int>()
            var page = 1
            do {
                val films = tmdb.list(Tmdb.ListQuery("movie"), page)
                for (m in films.results.filter { tmdb.visible(it) }) {
                    val ref = tmdb.detail("movie", m.id).belongsToCollection ?: continue
                    if (!seen.add(ref.id)) continue
                    val c = tmdb.collection(ref.id)
                    if (c.parts.count { tmdb.visible(it) } > 1) found += c
                }
            } while (page++ < minOf(films.totalPages, SCAN_PAGES))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.message ?: "ошибка"
        }
        loading.value = false
    }
    WithColumnsFixed { cols ->
        LazyColumn(contentPadding = pagePadding()) {
            item { H1("Коллекции") }
            items(found.chunked(cols)) { row -> CardGrid(row, cols) { CollectionStackItem(tmdb, go)(it) } }
            item { CollectionsStatusItem(error, loading)(this) }
        }
    }
}
