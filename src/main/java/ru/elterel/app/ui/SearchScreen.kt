package ru.elterel.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.Tmdb

/** Поиск фильмов и сериалов по названию; начинается с запроса [q] из маршрута. */
@Composable
fun SearchScreen(tmdb: Tmdb, q: String, open: (String, Int) -> Unit) {
    var text by rememberSaveable(q) { mutableStateOf(q) }
    val query = text.trim()
    val genres = (rememberLoad { tmdb.genreMap() } as? Load.Ok)?.value ?: emptyMap()
    val found = rememberLoad(query) { if (query.isEmpty()) emptyList<MediaItem>() else tmdb.search(query).filter { tmdb.visible(it) } }
    LazyColumn(contentPadding = pagePadding()) {
        item {
            OutlinedTextField(
                text, { text = it }, Modifier.fillMaxWidth().padding(bottom = 16.dp),
                singleLine = true, leadingIcon = { Icon(Icons.search, null) },
                placeholder = { Text("Название фильма или сериала") },
            )
        }
        if (query.isEmpty()) item { Notice("Введите название фильма или сериала.") }
        else when (found) {
            is Load.Loading -> item { Loading(Modifier.fillMaxWidth().height(120.dp)) }
            is Load.Err -> item { Notice("Не удалось выполнить поиск (${found.message}).", true) }
            is Load.Ok -> item {
                if (found.value.isEmpty()) Notice("По запросу «$query» ничего не найдено.")
                else WithColumnsFixed { cols -> CardGrid(found.value, cols) { MediaCard(it, null, tmdb, genres, open) } }
            }
        }
    }
}
