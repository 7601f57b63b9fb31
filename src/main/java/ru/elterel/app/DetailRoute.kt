package ru.elterel.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.DetailScreen

/** Детали. */
@Composable
internal fun DetailRoute(entry: NavBackStackEntry, tmdb: Tmdb, app: ZonaApp, open: (String, Int) -> Unit, go: (String) -> Unit) =
    DetailScreen(tmdb, app.saved, entry.arguments!!.getString("type")!!, entry.arguments!!.getInt("id"), open, go)
