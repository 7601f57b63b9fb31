/*
 * Reads the search query from the back-stack entry and passes it to SearchScreen.
 */
package ru.elterel.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.SearchScreen

/** Поиск. */
@Composable
internal fun SearchRoute(entry: NavBackStackEntry, tmdb: Tmdb, open: (String, Int) -> Unit) {
    // Missing arguments or query give an empty string.
    val q = entry.arguments?.getString("q") ?: ""
    SearchScreen(tmdb, q, open)
}
