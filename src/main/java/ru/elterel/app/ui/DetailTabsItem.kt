/*
 * Wraps DetailTabs as a lazy-list item, passing the stored Tmdb, detail, genres map, open callback
 * and Context straight through unchanged.
 */
package ru.elterel.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.elterel.app.data.Detail
import ru.elterel.app.data.Tmdb

private class DetailTabsItem(
    val tmdb: Tmdb,
    val detail: Detail,
    val genres: Map<Int, String>,
    val open: (String, Int) -> Unit,
    val context: Context
) {
    @Composable
    fun LazyItemScope.invoke() {
        DetailTabs(tmdb, detail, genres, open, context)
    }
}
