/*
 * Shows an unavailability notice; type "tv" picks one noun, any other value the other.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DetailUnavailableItem(
    private val type: String,
) {
    @Composable
    fun LazyItemScope.Content() {
        Notice("Этот ${if (type == "tv") "сериал" else "фильм"} недоступен.")
    }
}
