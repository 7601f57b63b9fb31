/*
 * Lays out parts as a CardGrid whose column count comes from WithColumnsFixed; each card is a
 * MediaCard given "movie" plus the stored Tmdb, genres and open.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.Tmdb

internal class WithColumnsFixedItem(
    val parts: List<MediaItem>,
    val tmdb: Tmdb,
    val genres: Map<Int, String>,
    val open: (String, Int) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke() {
        WithColumnsFixed { cols ->
            CardGrid(parts, cols) { MediaCard(it, "movie", tmdb, genres, open) }
        }
    }
}
