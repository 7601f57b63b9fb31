package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.SavedStore
import ru.elterel.app.data.Tmdb

/** Избранное: тайтлы, сохранённые на страницах деталей. */
@Composable
fun SavedScreen(tmdb: Tmdb, saved: SavedStore, open: (String, Int) -> Unit) {
    val items by saved.items.collectAsState()
    LazyColumn(contentPadding = pagePadding()) {
        item { H1("Избранное") }
        if (items.isEmpty()) item { Notice("Здесь появятся фильмы и сериалы, сохранённые на их страницах.") }
        else item {
            WithColumnsFixed { cols ->
                CardGrid(items, cols) { s ->
                    MediaCard(MediaItem(s.id, title = s.title, posterPath = s.posterPath, voteAverage = s.voteAverage, releaseDate = s.year), s.type, tmdb, emptyMap(), open)
                }
            }
        }
    }
}
