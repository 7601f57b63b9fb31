package ru.elterel.app

import androidx.compose.runtime.Composable

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.CollectionsScreen

/** Список коллекций. */
@Composable
internal fun CollectionsRoute(tmdb: Tmdb, go: (String) -> Unit) =
    CollectionsScreen(tmdb, go)
