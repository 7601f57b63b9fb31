package ru.elterel.app

import androidx.compose.runtime.Composable

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.HomeScreen

/** Главная. */
@Composable
internal fun HomeRoute(tmdb: Tmdb, go: (String) -> Unit, open: (String, Int) -> Unit) =
    HomeScreen(tmdb, go, open)
