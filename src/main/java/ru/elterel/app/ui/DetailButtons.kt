/*
 * Draws a detail view's action row: an optional primary watch button and a save toggle. State
 * comes in through the constructor and clicks go back through the callbacks, so the caller owns
 * the saved status and its label.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

internal class DetailButtons(
    private val playerUrl: String?,
    private val watchFocus: FocusRequester,
    private val watch: () -> Unit,
    private val savedLabel: String,
    private val isSaved: Boolean,
    private val toggleSaved: () -> Unit,
) {
    @Composable
    fun Content() {
        Row(
            Modifier.padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With a null playerUrl the watch button is omitted, leaving watchFocus attached to
            // nothing.
            if (playerUrl != null) {
                ZButton("Смотреть", Modifier.focusRequester(watchFocus), primary = true, icon = Icons.play, onClick = watch)
            }
            // Always shown; isSaved only sets its active styling.
            ZButton(savedLabel, active = isSaved, icon = Icons.saved, onClick = toggleSaved)
        }
    }
}
