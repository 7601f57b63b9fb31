/*
 * Shows config-supplied web content inside Compose through Android WebViews with JavaScript on.
 * AdSlot renders the config's ad HTML against the site base URL at the configured height.
 * InlinePlayer loads a player page at 16:9 of the full width, from a state remembered per URL, so
 * a recomposition with the same URL keeps the same state object.
 */
package ru.elterel.app.ui

import android.webkit.WebView
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ru.elterel.app.data.RemoteConfig

/** Рекламный баннер из config.js высотой adHeight; на ТВ только при adTv. */
@Composable
fun AdSlot(cfg: RemoteConfig) {
    val html = cfg.adHtml ?: return
    if (LocalIsTv.current && !cfg.adTv) return
    // The factory runs once per view, and there is no update block, so a later change to the HTML
    // leaves the loaded page as it is.
    AndroidView(
        factory = { WebView(it).apply { settings.javaScriptEnabled = true; loadDataWithBaseURL(RemoteConfig.SITE, html, "text/html", "utf-8", null) } },
        modifier = Modifier.fillMaxWidth().height(cfg.adHeight.dp),
    )
}

/** Встроенный плеер страницы деталей: страница плеера по [url] (null — плеера нет). */
class InlinePlayerState(val url: String?)

@Composable
fun rememberInlinePlayer(url: String?): InlinePlayerState = remember(url) { InlinePlayerState(url) }

@Composable
fun InlinePlayer(state: InlinePlayerState, modifier: Modifier = Modifier) {
    val url = state.url ?: return
    AndroidView(
        factory = { WebView(it).apply { settings.javaScriptEnabled = true; loadUrl(url) } },
        modifier = modifier.fillMaxWidth().aspectRatio(16f / 9f),
    )
}
