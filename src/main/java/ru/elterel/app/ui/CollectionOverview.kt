/*
 * Renders a collection's overview text as a lazy-list item, styled with the theme text colour and
 * bottom spacing.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.elterel.app.data.Collection

internal class CollectionOverview(private val collection: Collection) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // A null overview shows as empty text, so the item still keeps its bottom padding.
        Text(
            collection.overview.orEmpty(),
            color = Z.text,
            fontSize = 14.sp,
            lineHeight = 22.sp,
            modifier = Modifier.padding(bottom = 16.dp),
        )
    }
}
