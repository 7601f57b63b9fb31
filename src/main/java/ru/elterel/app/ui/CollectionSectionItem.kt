/*
 * Renders the collection section title, whose see-all action opens the "collection/<id>" route.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.elterel.app.data.Detail

private class CollectionSectionItem(val nav: (String) -> Unit, val detail: Detail) {
    @Composable
    fun LazyItemScope.invoke() {
        // Keyed on nav and detail, the lambda survives recompositions; the !! runs only on tap, so
        // detail needs a collection by then.
        val openColl = remember(nav, detail) { { nav("collection/" + detail.belongsToCollection!!.id) } }
        SectionTitle("Часть коллекции", onAll = openColl)
    }
}
