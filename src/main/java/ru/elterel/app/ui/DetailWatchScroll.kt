package ru.elterel.app.ui

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls the detail list to its second item.
 */
internal suspend fun scrollToWatch(listState: LazyListState) {
    // The call suspends until the animated scroll finishes.
    listState.animateScrollToItem(1)
}
