package ru.elterel.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.elterel.app.data.Tmdb

/** Коллекция: название, описание и видимые части по дате выхода. */
@Composable
fun CollectionScreen(tmdb: Tmdb, id: Int, open: (String, Int) -> Unit) {
    val data = rememberLoad(id) { tmdb.collection(id) to tmdb.genreMap() }
    LazyColumn(contentPadding = pagePadding()) {
        when (data) {
            is Load.Loading -> item { Loading(Modifier.fillMaxWidth().height(240.dp)) }
            is Load.Err -> item { CollectionLoadErrorNotice(data)(this) }
            is Load.Ok -> {
                val (collection, genres) = data.value
                item { CollectionTitle(collection)(this) }
                if (!collection.overview.isNullOrBlank()) item { CollectionOverview(collection)(this) }
                val parts = collection.parts.filter { tmdb.visible(it) }.sortedWith(ReleaseDateComparator())
                item { with(WithColumnsFixedItem(parts, tmdb, genres, open)) { invoke() } }
            }
        }
    }
}
