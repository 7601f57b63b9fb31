/*
 * Wraps MediaCard so collection entries render with a shared Tmdb, genre map and open callback.
 */
package ru.elterel.app.ui

import androidx.compose.runtime.Composable
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.Tmdb

private class CollectionMediaItem(
    private val tmdb: Tmdb,
    private val genres: Map<Int, String>,
    private val open: (type: String, id: Int) -> Unit,
) {
    @Composable
    operator fun invoke(item: MediaItem) =
        MediaCard(item, "movie", tmdb, genres, open)
}
