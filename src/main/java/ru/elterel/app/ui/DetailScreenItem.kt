/*
 * Lays out one detail entry inside a lazy list. TV devices and screens wider than 600 dp get a
 * side-by-side layout, and everything else gets a stacked one. Content builds the poster, watch
 * and save callbacks once, and both layouts then place them around the same DetailInfo and
 * Overview. Saving goes through saved.toggle, while watching either starts PlayerActivity or
 * scrolls listState.
 */
package ru.elterel.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.elterel.app.data.Detail
import ru.elterel.app.data.SavedItem
import ru.elterel.app.data.SavedStore
import ru.elterel.app.data.Tmdb
import ru.elterel.app.player.PlayerActivity

/**
 * Holds no mutable state; every value Content reads, including isSaved and playerUrl, is fixed by
 * the caller when the instance is built.
 */
internal class DetailScreenItem(
    private val tv: Boolean,
    private val context: Context,
    private val playerUrl: String?,
    private val detail: Detail,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val saved: SavedStore,
    private val type: String,
    private val isSaved: Boolean,
    private val tmdb: Tmdb,
    private val watchFocus: FocusRequester,
) {


    /**
     * Content is an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Takes a modifier so each layout can size the poster itself: a fixed width when wide, 58%
        // of the column width on phones.
        val poster: @Composable (Modifier) -> Unit = { mod ->
            DetailPoster(tmdb, detail).Content(mod)
        }
        // On TV this opens the player directly and requires playerUrl to be non-null, since !!
        // throws otherwise; on other devices it runs scrollToWatch in the given scope to move
        // listState instead.
        val onWatch: () -> Unit = {
            if (tv) context.startActivity(PlayerActivity.intent(context, playerUrl!!, detail.displayTitle))
            else scope.launch { scrollToWatch(listState) }
        }
        // The last SavedItem field is the first four characters of detail.date, or an empty string
        // when date is null.
        val onSave: () -> Unit = {
            saved.toggle(SavedItem(type, detail.id, detail.displayTitle, detail.posterPath, detail.voteAverage,
                detail.date?.take(4) ?: ""))
        }
        // The label follows isSaved only, so it changes only when the caller recomposes with a new
        // value.
        val savedLabel = if (isSaved) "В избранном" else "В избранное"
        // Only the wide layout uses DetailButtons; the phone branch builds its own Row of ZButton
        // with the same callbacks and label.
        val buttons: @Composable () -> Unit = { DetailButtons(playerUrl, watchFocus, onWatch, savedLabel, isSaved, onSave).Content() }
        // The test is strictly greater, so a 600 dp wide screen uses the phone layout and a 601 dp
        // one the wide layout.
        val isWide = tv || LocalContext.current.resources.configuration.screenWidthDp > 600

        if (isWide) {
            // === TABLET / TV: side-by-side ===
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                poster(Modifier.width(if (tv) 240.dp else 220.dp))

                // weight(1f) lets this column take the row width left after the poster.
                Column(
                    modifier = Modifier.padding(start = 28.dp).weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    DetailInfo(detail, type)
                    buttons()
                    Overview(detail)
                }
            }
        } else {
            // === PHONE: poster above, content below ===
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                poster(Modifier.fillMaxWidth(0.58f))

                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 18.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only the phone layout centres DetailInfo.
                    DetailInfo(detail, type, centered = true)
                }

                // Watch and save buttons
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // With a null playerUrl only the save button remains, and its weight lets it
                    // fill the whole row.
                    if (playerUrl != null) {
                        ZButton("Смотреть", Modifier.weight(1f), primary = true,
                            icon = Icons.play, onClick = onWatch)
                    }
                    ZButton(savedLabel, Modifier.weight(1f), active = isSaved,
                        icon = Icons.saved, onClick = onSave)
                }

                // On phones Overview sits below the buttons, the same order as in the wide column.
                Overview(detail)
            }
        }
    }
}
