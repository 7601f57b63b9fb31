/*
 * Renders one lazy-list status row from two shared mutable states, which are read during
 * composition so that changes to them redraw the row.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CollectionsStatusItem(
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // An error takes priority over loading, and when neither holds, nothing is drawn.
        when {
            errorState.value != null -> Notice("Ошибка загрузки: ${errorState.value}", true)
            // The loading row fills the width at a fixed height of 120 dp.
            loadingState.value -> Loading(Modifier.fillMaxWidth().height(120.dp))
        }
    }
}
