/*
 * Shows a collection's cleaned name as the top-level heading item of a lazy list.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.elterel.app.data.Collection

internal class CollectionTitle(private val collection: Collection) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        H1(collection.cleanName)
    }
}
