/*
 * Builds a media detail page in Compose. It loads the detail and a genre map for the given type
 * and id; for a movie that belongs to a collection, it also loads that collection. A LazyColumn
 * then shows a loading, error, unavailable or full layout, depending on the load state. The full
 * layout has a top block from DetailInfo, an optional inline player, the DetailTabs section and an
 * optional grid of collection parts. TV and phone differ: TV opens the player page through an
 * ACTION_VIEW intent and focuses the watch button. The phone embeds the player and scrolls down to
 * it. CardGrid and WithColumnsFixed lay out the cards in fixed-width rows.
 */
package ru.elterel.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.elterel.app.data.Detail
import ru.elterel.app.data.SavedStore
import ru.elterel.app.data.Tmdb

/**
 * Month names in the form used after a day number, indexed by month number minus one.
 */
private val MONTHS = listOf("янв.", "февр.", "марта", "апр.", "мая", "июня", "июля", "авг.", "сент.", "окт.", "нояб.", "дек.")
/**
 * Expects a "YYYY-MM-DD" string. "2019-03-07" becomes "7 марта 2019" because toInt drops the
 * leading zero. Input with fewer than three dash-separated parts is returned unchanged, and null
 * gives "".
 */
private fun ruDate(d: String?): String {
    if (d == null) return ""
    val p = d.split("-")
    if (p.size < 3) return d
    return "${p[2].toInt()} ${MONTHS[p[1].toInt() - 1]} ${p[0]}"
}

/**
 * Splits minutes into hours and remainder and omits a zero part: 135 gives "2 ч. 15 мин.", 120
 * gives "2 ч." and 45 gives "45 мин.". Null or 0 gives "".
 */
private fun runtimeText(min: Int?): String {
    if (min == null || min == 0) return ""
    val h = min / 60; val m = min % 60
    return listOfNotNull(if (h > 0) "$h ч." else null, if (m > 0) "$m мин." else null).joinToString(" ")
}

/**
 * Takes the detail only from a Load.Ok state, so every derived value below is null while the load
 * is pending or has failed.
 */
@Composable
fun DetailScreen(tmdb: Tmdb, saved: SavedStore, type: String, id: Int, open: (String, Int) -> Unit, nav: (String) -> Unit) {
    val context = LocalContext.current
    val tv = LocalIsTv.current
    // The detail and the genre map are fetched in one load keyed on type and id, so the page gets
    // both or neither.
    val data = rememberLoad(type, id) { tmdb.detail(type, id) to tmdb.genreMap() }
    // Collections are only loaded for movies
    val col = (data as? Load.Ok)?.value?.first?.belongsToCollection?.takeIf { type == "movie" }
    // The collection load starts only after a movie's detail names a collection, and it is keyed
    // on that collection id.
    val collection = col?.let { rememberLoad(col.id) { tmdb.collection(col.id) } }
    val savedItems by saved.items.collectAsState()
    val watchFocus = remember { FocusRequester() }
    // Null when the detail is missing or blocked, so the player is given no URL in those cases.
    val shown = (data as? Load.Ok)?.value?.first?.takeIf { !tmdb.isBlocked(it) }
    // TV gets no inline player at all; its watch button uses an external intent instead.
    val player = if (!tv) rememberInlinePlayer(shown?.let { tmdb.cfg.playerUrl(type, it.id, it.imdb) }) else null

    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    LazyColumn(state = listState, contentPadding = pagePadding()) {
        when (data) {
            is Load.Loading -> item { }
            is Load.Err -> item { Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) { Text(data.message, color = Z.muted) } }
            is Load.Ok -> {
                val (detail, genres) = data.value
                if (tmdb.isBlocked(detail)) {
                    item { with(DetailUnavailableItem(type)) { Content() } }
                    // Ends the item list right after the unavailable notice, so no player, tabs or
                    // collection grid is added for blocked content.
                    return@LazyColumn
                }
                // Derived from the collected saved-items state, so the star icon updates as soon
                // as toggle changes the store.
                val isSaved = savedItems.any { it.type == type && it.id == detail.id }
                val playerUrl = tmdb.cfg.playerUrl(type, detail.id, detail.imdb)
                item(key = "top") {
                    Column {
                        if (tv) {
                            Row(Modifier.fillMaxWidth()) {
                                Poster(tmdb.img(detail.posterPath, "w500"), fallback = detail.displayTitle, modifier = Modifier.width(204.dp).aspectRatio(2f / 3f).glowRing(MaterialTheme.shapes.medium), rounded = MaterialTheme.shapes.medium)
                                Column(Modifier.weight(1f).padding(start = 22.dp).heightIn(min = 340.dp)) {
                                    Column(Modifier.weight(1f)) { DetailInfo(detail, type) }
                                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                        // No inline player on TV: hand the player page to an external app
                                        Button(
                                            onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playerUrl))) } },
                                            modifier = Modifier.focusRequester(watchFocus),
                                        ) { Text("▶ Смотреть") }
                                        ZButton(if (isSaved) "★" else "☆", active = isSaved) { saved.toggle(detail.mediaItem(type)) }
                                    }
                                }
                            }
                        } else {
                            Column {
                                Poster(tmdb.img(detail.posterPath, "w500"), fallback = detail.displayTitle, modifier = Modifier.width(230.dp).aspectRatio(2f / 3f).glowRing(MaterialTheme.shapes.medium), rounded = MaterialTheme.shapes.medium)
                                DetailInfo(detail, type, centered = true)
                                Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // Scrolls to list index 1. When an inline player exists, the
                                    // "player" item sits directly after "top" at that index.
                                    Button(onClick = { scope.launch { listState.animateScrollToItem(1) } }) { Text("▶ Смотреть") }
                                    ZButton(if (isSaved) "★" else "☆", active = isSaved) { saved.toggle(detail.mediaItem(type)) }
                                }
                            }
                        }
                        // Only a non-empty tagline is shown, wrapped in typographic quotes.
                        if (detail.tagline != "") Text("“ ${detail.tagline} ”", fontSize = 14.sp, color = Z.muted, fontStyle = FontStyle.Italic, modifier = Modifier.fillMaxWidth().padding(18.dp))
                        Overview(detail)
                    }
                }
                // The player item exists only when player is non-null, which can only happen off
                // TV.
                if (player != null) item(key = "player") { Column { InlinePlayer(player) } }
                item(key = "tabs") { Column { DetailTabs(tmdb, detail, genres, open, context) } }

                // Hidden parts are filtered out and the rest ordered by id. The header and grid
                // appear only if more than one part remains.
                val parts = (collection as? Load.Ok)?.value?.parts?.filter { tmdb.visible(it) }?.sortedBy { it.id }
                if (parts != null && parts.size > 1) {
                    // belongsToCollection is set here, because collection is only loaded from it.
                    item(key = "colh") { Column { SectionTitle("Все части «${detail.belongsToCollection!!.name}»") { nav("collection/${detail.belongsToCollection!!.id}") } } }
                    item(key = "colgrid") { Column { WithColumnsFixed { cols -> CardGrid(parts, cols) { m -> MediaCard(m, "movie", tmdb, genres, open) } } } }
                }
            }
        }
    }
    // On TV, focus the watch button once the details are in and return to the top
    LaunchedEffect(data is Load.Ok) {
        // The effect key flips to true when the data arrives, so this runs once per successful
        // load. requestFocus can scroll the list toward the button; after the short delay,
        // scrollToItem(0) brings the top back into view.
        if (data is Load.Ok && tv) {
            runCatching { watchFocus.requestFocus() }
            delay(50)
            listState.scrollToItem(0)
        }
    }
}

/**
 * Shows the title, then the original title only when it is non-empty and differs, then a column of
 * labelled facts. Each fact is skipped when its data is absent.
 */
@Composable
fun DetailInfo(detail: Detail, type: String, centered: Boolean = false) {
    val ta = if (centered) TextAlign.Center else TextAlign.Start
    Text(detail.displayTitle, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Z.text, lineHeight = 30.sp, textAlign = ta, modifier = Modifier.fillMaxWidth())
    if (detail.originalDisplay != "" && detail.originalDisplay != detail.displayTitle) Text(detail.originalDisplay, fontSize = 14.sp, color = Z.muted, textAlign = ta, modifier = Modifier.fillMaxWidth().padding(top = 2.dp))
    Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        val crew = detail.credits?.crew ?: emptyList()
        // Crew with job "Director" is used, deduplicated. If there are none, the createdBy names
        // are used instead, and the label becomes "Создатели" for tv.
        val directors = crew.filter { it.job == "Director" }.map { it.name }.distinct().ifEmpty { detail.createdBy.map { it.name } }
        // Writers are taken from three jobs, deduplicated, and capped at the first three names.
        val writers = crew.filter { it.job in listOf("Screenplay", "Writer", "Novel") }.map { it.name }.distinct().take(3)
        // A movie runtime takes precedence; otherwise the first episode runtime is used, if any.
        val runtime = detail.runtime ?: detail.episodeRunTime.firstOrNull()
        if (detail.date != null) Fact("Дата выхода", ruDate(detail.date))
        if (detail.productionCountries.isNotEmpty()) Fact("Страна", detail.productionCountries.joinToString(", ") { it.name })
        if (detail.genres.isNotEmpty()) Row(verticalAlignment = Alignment.Top) { Text("Жанры", Modifier.width(110.dp), color = Z.muted, fontSize = 14.sp); FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) { detail.genres.forEach { g -> Text(g.name, fontSize = 12.sp, color = Z.text, modifier = Modifier.clip(RoundedCornerShape(5.dp)).background(Z.panel2).padding(horizontal = 8.dp, vertical = 2.dp)) } } }
        if (directors.isNotEmpty()) Fact(if (type == "tv") "Создатели" else "Режиссёр", directors.joinToString(", "))
        if (writers.isNotEmpty()) Fact("Сценарий", writers.joinToString(", "))
        if (runtime != null && runtime > 0) Fact("Время", runtimeText(runtime))
        if (type == "tv" && detail.numberOfSeasons != null) Fact("Сезоны", detail.numberOfSeasons.toString())
    }
}

/**
 * A fixed 110dp label column keeps the values of all facts left-aligned with one another; the
 * genre row uses the same width.
 */
@Composable
private fun Fact(label: String, value: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text(label, Modifier.width(110.dp), color = Z.muted, fontSize = 14.sp)
        Text(value, fontSize = 14.sp, color = Z.text)
    }
}

/**
 * Renders nothing for a null or blank overview, so no bottom padding is added either.
 */
@Composable
fun Overview(detail: Detail) {
    val o = detail.overview
    if (o == null || o.isBlank()) return
    Text(o, fontSize = 14.sp, color = Z.text, lineHeight = 23.sp, modifier = Modifier.padding(bottom = 16.dp))
}

/**
 * The trailer is the first YouTube video typed Trailer or Teaser. The trailer tab is added only
 * when one exists, and it is never selected: it launches YouTube instead. The selected tab
 * survives recreation through rememberSaveable and defaults to "similar". Any tab key other than
 * "cast" shows recommendations.
 */
@Composable
fun DetailTabs(tmdb: Tmdb, detail: Detail, genres: Map<Int, String>, open: (String, Int) -> Unit, context: Context) {
    val video = detail.videos?.results?.firstOrNull { it.site == "YouTube" && (it.type == "Trailer" || it.type == "Teaser") }
    val tabs = buildList { add("similar" to "Похожие"); add("cast" to "Актёры"); if (video != null) add("trailer" to "Трейлер") }
    var tab by rememberSaveable { mutableStateOf("similar") }
    val isTv = LocalIsTv.current
    // Off TV, the tab buttons share the full width equally; on TV they keep their natural size.
    Row(Modifier.padding(top = 12.dp, bottom = 16.dp).let { if (!isTv) it.fillMaxWidth() else it }, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        tabs.forEach { (key, label) ->
            ZButton(label, if (!isTv) Modifier.weight(1f) else Modifier, active = tab == key) {
                // video is non-null here because the "trailer" key is only added when video was
                // found. runCatching swallows the failure if no app can open the link.
                if (key == "trailer") { val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=${video!!.key}")); runCatching { context.startActivity(intent) } } else tab = key
            }
        }
    }
    if (tab == "cast") {
        // At most 18 cast members are shown, in a grid one column wider than the card grid, so
        // their tiles are narrower.
        val cast = detail.credits?.cast?.take(18) ?: emptyList()
        if (cast.isEmpty()) Notice("Нет данных об актёрах.") else WithColumnsFixed { cols ->
            CardGrid(cast, cols + 1) { member ->
                val role = member.character
                Column(Modifier.fillMaxWidth()) {
                    Poster(tmdb.img(member.profilePath, "w185"), fallback = member.name, modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f), rounded = MaterialTheme.shapes.medium)
                    Text(member.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Z.text, maxLines = 2, modifier = Modifier.padding(top = 8.dp))
                    if (role != null && role != "") Text(role, fontSize = 11.sp, color = Z.muted, maxLines = 1)
                }
            }
        }
    } else {
        // Hidden recommendations are filtered out before the first 12 are taken, so up to 12
        // visible items are shown.
        val rec = detail.recommendations?.results?.filter { tmdb.visible(it) }?.take(12) ?: emptyList()
        if (rec.isEmpty()) Notice("Похожих не нашлось.") else WithColumnsFixed { cols ->
            CardGrid(rec, cols) { rm -> MediaCard(rm, null, tmdb, genres, open) }
        }
    }
}

/**
 * Splits items into rows of a fixed size. For example, 7 items in 3 columns give rows of 3, 3 and
 * 1, and the last row gets 2 empty weighted boxes so its single card keeps the same width. A
 * columns value of zero or less makes chunked throw.
 */
@Composable
fun <T> CardGrid(items: List<T>, columns: Int, content: @Composable (T) -> Unit) {
    Column { items.chunked(columns).forEach { row ->
        Row(Modifier.fillMaxWidth().padding(bottom = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            row.forEach { m -> Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { content(m) } }
            // Empty cells keep the last row aligned with the grid
            repeat(columns - row.size) { Box(Modifier.weight(1f)) }
        }
    } }
}

/**
 * Reads the screen width from the configuration and subtracts the horizontal insets: 210dp on TV
 * and 32dp on phones. It then lets gridColumns pick the count. A 411dp phone, for example, passes
 * 379dp.
 */
@Composable fun WithColumnsFixed(content: @Composable (columns: Int) -> Unit) { val isTv = LocalIsTv.current; val screenW = LocalContext.current.resources.configuration.screenWidthDp.dp; val inner = screenW - if (isTv) (114.dp + 96.dp) else 32.dp; content(gridColumns(inner, isTv)) }
