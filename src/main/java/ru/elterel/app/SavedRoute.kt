package ru.elterel.app

import androidx.compose.runtime.Composable

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.SavedScreen

/** Сохранённое. */
@Composable
internal fun SavedRoute(tmdb: Tmdb, app: ZonaApp, open: (String, Int) -> Unit) =
    SavedScreen(tmdb, app.saved, open)
