/*
 * Shows a failure notice that holds the message from a failed collection load.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.elterel.app.data.Collection

internal class CollectionLoadErrorNotice(
    private val load: Load<Pair<Collection, Map<Int, String>>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The caller must pass a Load.Err, because any other state makes this cast throw.
        Notice("Не удалось загрузить данные (${(load as Load.Err).message}).", true)
    }
}
