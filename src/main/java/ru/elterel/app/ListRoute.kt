package ru.elterel.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.ListScreen

/** Список. */
@Composable
internal fun ListRoute(entry: NavBackStackEntry, tmdb: Tmdb, go: (String) -> Unit, open: (String, Int) -> Unit) =
    ListScreen(tmdb, Tmdb.ListQuery(
        type = entry.arguments!!.getString("type") ?: "movie",
        sort = entry.arguments!!.getString("sort") ?: "popular",
        country = entry.arguments!!.getString("country") ?: ""),
        go, open)
