package ru.elterel.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.elterel.app.data.Tmdb

/** Главная: популярные фильмы и сериалы, у каждого раздела ссылка на полный список. */
@Composable
fun HomeScreen(tmdb: Tmdb, go: (String) -> Unit, open: (String, Int) -> Unit) {
    val data = rememberLoad {
        Triple(tmdb.list(Tmdb.ListQuery("movie"), 1).results, tmdb.list(Tmdb.ListQuery("tv"), 1).results, tmdb.genreMap())
    }
    LazyColumn(contentPadding = pagePadding()) {
        when (data) {
            is Load.Loading -> item { Loading(Modifier.fillMaxWidth().height(240.dp)) }
            is Load.Err -> item { Notice("Не удалось загрузить данные (${data.message}).", true) }
            is Load.Ok -> {
                val (movies, series, genres) = data.value
                listOf(Triple("movie", "Популярные фильмы", movies), Triple("tv", "Популярные сериалы", series)).forEach { (type, title, items) ->
                    item(key = type) {
                        Column {
                            SectionTitle(title) { go("list/$type") }
                            WithColumnsFixed { cols -> CardGrid(items.filter { tmdb.visible(it) }, cols) { MediaCard(it, type, tmdb, genres, open) } }
                        }
                    }
                }
            }
        }
    }
}
