package ru.elterel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import java.util.Locale
import ru.elterel.app.data.Collection
import ru.elterel.app.data.MediaItem
import ru.elterel.app.data.Tmdb

/** Картинка по [url]; пока её нет (или нет адреса), на её месте текст [fallback]. */
@Composable
fun Poster(url: String?, fallback: String, modifier: Modifier = Modifier, rounded: Shape = RoundedCornerShape(8.dp)) {
    var loaded by remember(url) { mutableStateOf(false) }
    Box(modifier.clip(rounded).background(Z.panel2), contentAlignment = Alignment.Center) {
        if (!loaded) Text(fallback, Modifier.padding(8.dp), color = Z.muted, fontSize = 13.sp, textAlign = TextAlign.Center)
        if (url != null) AsyncImage(url, fallback, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, onSuccess = { loaded = true })
    }
}

/** Оценка: от 7 — зелёная, от 5 — оранжевая, ниже — серая. */
@Composable
fun RatingBadge(vote: Double, modifier: Modifier = Modifier) {
    val bg = when { vote >= 7 -> Z.good; vote >= 5 -> Z.mid; else -> Z.badge }
    Text(String.format(Locale.US, "%.1f", vote), modifier.clip(RoundedCornerShape(5.dp)).background(bg).padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/** Карточка фильма или сериала; открывает [type], а без него — собственный тип тайтла. */
@Composable
fun MediaCard(item: MediaItem, type: String?, tmdb: Tmdb, genres: Map<Int, String>, open: (String, Int) -> Unit) {
    val shape = MaterialTheme.shapes.medium
    Column(Modifier.fillMaxWidth().focusCard(shape, 1.05f) { open(type ?: item.mediaType ?: "movie", item.id) }) {
        Box {
            Poster(tmdb.img(item.posterPath, "w342"), item.displayTitle, Modifier.fillMaxWidth().aspectRatio(2f / 3f), shape)
            RatingBadge(item.voteAverage, Modifier.align(Alignment.TopEnd).padding(6.dp))
        }
        Text(item.displayTitle, Modifier.padding(top = 8.dp), color = Z.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        val year = item.date?.take(4)?.ifEmpty { null }
        val sub = listOfNotNull(year, item.genreIds.mapNotNull { genres[it] }.take(2).joinToString(", ").ifEmpty { null }).joinToString(" · ")
        if (sub.isNotEmpty()) Text(sub, color = Z.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Карточка коллекции: постеры первых частей стопкой, название и число частей. */
@Composable
fun StackCard(c: Collection, tmdb: Tmdb, onClick: () -> Unit) {
    val shape = MaterialTheme.shapes.medium
    val parts = c.parts.filter { tmdb.visible(it) }
    Column(Modifier.fillMaxWidth().focusCard(shape, 1.05f, onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
            // The first part lies in front; each one behind it is shifted right and up by 10dp.
            parts.take(3).withIndex().reversed().forEach { (k, m) ->
                val back = (k * 10).dp; val front = ((2 - k) * 10).dp
                Poster(tmdb.img(m.posterPath, "w342"), m.displayTitle, Modifier.fillMaxSize().padding(start = back, top = front, end = front, bottom = back), shape)
            }
        }
        Text(c.cleanName, Modifier.padding(top = 8.dp), color = Z.text, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text("Частей: ${parts.size}", color = Z.muted, fontSize = 12.sp)
    }
}
