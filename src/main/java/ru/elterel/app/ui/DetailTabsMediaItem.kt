/*
 * Draws each MediaItem as a MediaCard with a null second argument, reusing the stored Tmdb, genres
 * map and open callback.
 */
package ru.elterel.app.ui

import androidx.compose.runtime.Composable
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.Tmdb

private class DetailTabsMediaItem(
    val tmdb: Tmdb,
    val genres: Map<Int, String>,
    val open: (String, Int) -> Unit
) {
    @Composable
    operator fun invoke(m: MediaItem) {
        MediaCard(m, null, tmdb, genres, open)
    }
}
