package ru.elterel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.Icons as Material

/** Телевизор (без сенсорного экрана или с leanback): другая раскладка и управление пультом. */
val LocalIsTv = staticCompositionLocalOf { false }

object Icons {
    val home = Material.Filled.Home
    val movies = Material.Filled.Movie
    val series = Material.Filled.Tv
    val collections = Material.Filled.VideoLibrary
    val search = Material.Filled.Search
    val saved = Material.Filled.Bookmark
    val play = Material.Filled.PlayArrow
}

/** Сообщение вместо содержимого: пусто, подсказка или ошибка. */
@Composable
fun Notice(text: String, error: Boolean = false) {
    Text(text, Modifier.fillMaxWidth().padding(vertical = 24.dp, horizontal = 8.dp), color = if (error) Z.mid else Z.muted, fontSize = 15.sp, textAlign = TextAlign.Center)
}

@Composable
fun Loading(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Z.accentHover) }
}

/** Кнопка: [primary] — главное действие, [active] — выбранный вариант или включённое состояние. */
@Composable
fun ZButton(text: String, modifier: Modifier = Modifier, primary: Boolean = false, active: Boolean = false, icon: ImageVector? = null, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    val bg = when { primary -> Z.accent; active -> Z.accentHover; else -> Z.panel2 }
    Row(
        modifier.semantics { selected = active }.focusCard(shape, 1.05f, onClick).clip(shape).background(bg).padding(horizontal = 14.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, null, Modifier.size(18.dp), tint = Color.White)
        Text(text, color = if (primary || active) Color.White else Z.text, fontSize = 14.sp, maxLines = 1)
    }
}

@Composable
fun H1(text: String) {
    Text(text, Modifier.padding(bottom = 14.dp), fontSize = 26.sp, fontWeight = FontWeight.Bold, color = Z.text)
}

/** Заголовок раздела; с [onAll] справа ссылка «Все». */
@Composable
fun SectionTitle(title: String, onAll: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), fontSize = 19.sp, fontWeight = FontWeight.Bold, color = Z.text)
        if (onAll != null) Text("Все", Modifier.focusCard(RoundedCornerShape(6.dp), 1.05f, onAll).padding(horizontal = 8.dp, vertical = 4.dp), color = Z.muted, fontSize = 14.sp)
    }
}

/** Нажатие и фокус с пульта: в фокусе элемент увеличен в [scale] раз и обведён. */
fun Modifier.focusCard(shape: Shape, scale: Float, onClick: () -> Unit): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    onFocusChanged { focused = it.isFocused }
        .scale(if (focused) scale else 1f)
        .border(2.dp, if (focused) Color.White else Color.Transparent, shape)
        .clickable(onClick = onClick)
}

/** Свечение акцентного цвета вокруг постера. */
fun Modifier.glowRing(shape: Shape): Modifier =
    shadow(16.dp, shape, ambientColor = Z.accentHover, spotColor = Z.accentHover).border(1.dp, Z.accentHover, shape)

/** Поля страницы: на ТВ шире (по 48dp по бокам), на телефоне по 16dp. */
@Composable
fun pagePadding(): PaddingValues = if (LocalIsTv.current) PaddingValues(horizontal = 48.dp, vertical = 28.dp) else PaddingValues(16.dp)

/** Сколько колонок карточек (от 130dp, на ТВ от 160dp, с зазором 14dp) входит в ширину; не меньше одной. */
fun gridColumns(width: Dp, tv: Boolean): Int =
    ((width + 14.dp) / ((if (tv) 160.dp else 130.dp) + 14.dp)).toInt().coerceAtLeast(1)
