/*
 * Shows a load failure as a notice quoting its message.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.elterel.app.data.Detail

private class DetailErrorItem(
    private val data: Load<Pair<Detail, Map<Int, String>>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Requires Load.Err; any other state fails this cast.
        Notice("Не удалось загрузить данные (${(data as Load.Err).message}).", true)
    }
}
