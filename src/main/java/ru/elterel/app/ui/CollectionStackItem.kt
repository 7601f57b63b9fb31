/*
 * Renders one collection as a StackCard that opens its route when tapped.
 */
package ru.elterel.app.ui

import androidx.compose.runtime.Composable
import ru.elterel.app.data.Collection
import ru.elterel.app.data.Tmdb

internal class CollectionStackItem(
    private val tmdb: Tmdb,
    private val nav: (String) -> Unit,
) {
    @Composable
    operator fun invoke(c: Collection) =
        StackCard(c, tmdb, { nav("collection/${c.id}") })
}
