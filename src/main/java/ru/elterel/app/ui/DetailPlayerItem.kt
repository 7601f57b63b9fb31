/*
 * Places the inline player as a lazy-list item, with 8 dp of space above and below it.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class DetailPlayerItem(
    private val inlinePlayer: InlinePlayerState,
) {
    @Composable
    fun LazyItemScope.Content() {
        InlinePlayer(inlinePlayer, Modifier.padding(top = 8.dp, bottom = 8.dp))
    }
}
