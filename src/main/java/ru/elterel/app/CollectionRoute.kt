package ru.elterel.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.CollectionScreen

/** Состав конкретной коллекции. */
@Composable
internal fun CollectionRoute(entry: NavBackStackEntry, tmdb: Tmdb, open: (String, Int) -> Unit) =
    CollectionScreen(tmdb, entry.arguments!!.getInt("id"), open)
