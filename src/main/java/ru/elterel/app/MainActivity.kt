/*
 * Builds the whole UI of the single activity. The activity applies a dark theme and provides the
 * TV flag; Root then holds back the content until a Tmdb exists, loading the remote config with
 * retries when needed. AppShell turns the back stack into a current tab key that feeds either the
 * side rail on TV or the bottom bar on phones, and both menus use the same NAV list. Tab taps
 * clear the stack down to home before navigating, while links inside screens push new entries;
 * every destination and its argument defaults are declared in Nav.
 */
package ru.elterel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.delay
import ru.elterel.app.data.RemoteConfig
import ru.elterel.app.data.Tmdb
import ru.elterel.app.ui.AdSlot
import ru.elterel.app.ui.Icons
import ru.elterel.app.ui.Loading
import ru.elterel.app.ui.Notice
import ru.elterel.app.ui.ZButton
import ru.elterel.app.ui.Z
import ru.elterel.app.ui.focusCard
import ru.elterel.app.ui.LocalIsTv

/**
 * Each route must equal the key AppShell computes for a tab to show as selected; for example, the
 * list route with type movie gives "list/movie".
 */
private val NAV = listOf(
    NavItem("home", "Главная", Icons.home),
    NavItem("list/movie", "Фильмы", Icons.movies),
    NavItem("list/tv", "Сериалы", Icons.series),
    NavItem("collections", "Коллекции", Icons.collections),
    NavItem("search", "Поиск", Icons.search),
    NavItem("saved", "Избранное", Icons.saved),
)

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the application object is not a ZonaApp.
        val app = application as ZonaApp
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(background = Z.bg, surface = Z.bg, primary = Z.accent, onPrimary = Color.White)) {
                Surface(Modifier.fillMaxSize(), color = Z.bg, contentColor = Z.text) {
                    // The TV flag is provided above Root, so every composable below reads the same
                    // layout mode.
                    CompositionLocalProvider(LocalIsTv provides app.isTv) { Root(app) }
                }
            }
        }
    }
}

/**
 * Stays on a loader while loading, shows an error with a retry button after all attempts fail, and
 * shows AppShell once a Tmdb exists.
 */
@Composable
fun Root(app: ZonaApp) {
    // если Tmdb уже есть в app — старт без сети; иначе загрузка конфига
    var tmdb by remember { mutableStateOf(app.tmdb) }
    var err by remember { mutableStateOf<String?>(null) }
    // This is the LaunchedEffect key, so each retry tap cancels and restarts the loading loop.
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        // A Tmdb left by an earlier load or an earlier try skips the network entirely.
        if (tmdb != null) return@LaunchedEffect
        // Clearing the old error brings the loader back while a retry runs.
        err = null
        for (i in 0 until 4) {   // до 4 попыток
            val r = runCatching { RemoteConfig.load(app, app.http) }
            if (r.isSuccess) {
                // The instance is stored in both app and local state before returning, so no
                // further attempts run.
                val t = Tmdb(app.http, r.getOrThrow()); app.tmdb = t; tmdb = t; return@LaunchedEffect
            }
            // Waits are 2000, 4000 and 6000 ms after the first three failures. Only the fourth
            // failure sets err, which falls back to the fixed text when the exception has no
            // message.
            if (i < 3) delay((i + 1) * 2000L) else err = r.exceptionOrNull()?.message ?: "ошибка"
        }
    }
    // Copying the delegated state into a local val lets the when branch smart-cast it to non-null.
    val t = tmdb
    when {
        t != null -> AppShell(app, t)
        err != null -> Column(
            Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Notice("Не удалось подключиться: $err", true)
            // Incrementing attempt is the only way to restart loading after an error.
            ZButton("Повторить", primary = true, onClick = { attempt++ })
        }
        else -> Loading(Modifier.fillMaxSize())
    }
}

@Composable
private fun AppShell(app: ZonaApp, tmdb: Tmdb) {
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // This is the key the menus compare against NAV routes, and it is null until the first entry
    // exists. The list route becomes "list/" plus its type, e.g. "list/tv". Other routes lose
    // their query and path patterns: "search?q={q}" becomes "search", "detail/{type}/{id}" becomes
    // "detail", and "collection/{id}" becomes "collection", which matches no tab.
    val current = entry?.let { e ->
        val r = e.destination.route ?: ""
        if (r == "list/{type}?country={country}&sort={sort}")
            "list/" + e.arguments?.getString("type")
        else r.substringBefore("?").substringBefore("/{")
    }
    // Pushes onto the stack; launchSingleTop stops the same destination from stacking twice on
    // top.
    val go = { route: String -> nav.navigate(route) { launchSingleTop = true } }
    // Pops every entry above home, keeping home and saving no state, so tabs never pile up;
    // tapping home just lands on the existing entry.
    val topTab = { route: String ->
        nav.navigate(route) { popUpTo("home") { saveState = false }; launchSingleTop = true }
    }

    val tv = LocalIsTv.current
    if (tv) {
        // ТВ: боковое меню слева + контент/баннер справа.
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            SideRail(current, topTab)
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the content all the height not used by AdSlot.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    Nav(nav, tmdb, app, go)
                }
                AdSlot(tmdb.cfg)
            }
        }
    } else {
        // телефон: контент с отступом от статус-бара + баннер + нижняя панель
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Only the phone layout pads for the status bar.
            Box(Modifier.weight(1f).fillMaxWidth().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                Nav(nav, tmdb, app, go)
            }
            AdSlot(tmdb.cfg)
            BottomBar(current, topTab)
        }
    }
}

@Composable
private fun Nav(nav: NavHostController, tmdb: Tmdb, app: ZonaApp, go: (String) -> Unit) {
    NavHost(nav, startDestination = "home") {
        composable("home") {
            HomeRoute(tmdb, go, { t, id -> go("detail/$t/$id") })
        }
        // A bare "list/movie" gets country "" and sort "popular" from these defaults.
        composable(
            "list/{type}?country={country}&sort={sort}",
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("country") { type = NavType.StringType; defaultValue = "" },
                navArgument("sort") { type = NavType.StringType; defaultValue = "popular" },
            ),
        ) {
            ListRoute(it, tmdb, go, { t, id -> go("detail/$t/$id") })
        }
        composable("collections") {
            CollectionsRoute(tmdb, go)
        }
        // Because id is typed as Int, the route expects a numeric segment.
        composable(
            "collection/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType }),
        ) {
            CollectionRoute(it, tmdb, { t, id -> go("detail/$t/$id") })
        }
        composable(
            "search?q={q}",
            arguments = listOf(navArgument("q") { type = NavType.StringType; defaultValue = "" }),
        ) {
            SearchRoute(it, tmdb, { t, id -> go("detail/$t/$id") })
        }
        composable("saved") {
            SavedRoute(tmdb, app, { t, id -> go("detail/$t/$id") })
        }
        composable(
            "detail/{type}/{id}",
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("id") { type = NavType.IntType },
            ),
        ) {
            // Detail gets both the detail opener and the plain go, so it can open other routes
            // too.
            DetailRoute(it, tmdb, app, { t, id -> go("detail/$t/$id") }, go)
        }
    }
}

// ТВ: боковое меню с логотипом
@Composable
private fun SideRail(current: String?, go: (String) -> Unit) {
    // Attached only to the selected item, so it is a valid target only while some tab matches
    // current.
    val first = remember { FocusRequester() }
    // при входе фокуса в меню он встаёт на выбранный пункт
    val anySelected = NAV.any { it.route == current }
    Column(
        Modifier.width(114.dp).fillMaxHeight().background(Z.header).padding(top = 20.dp)
            .focusProperties { if (anySelected) enter = { first } }
            .focusGroup(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Logo(40)
        Spacer(Modifier.height(6.dp))
        NAV.forEach { item ->
            val sel = current == item.route
            val tint = if (sel) Color.White else Z.text.copy(alpha = 0.65f)
            // Each item gets a fixed width inside the 114 dp rail.
            var mod = Modifier.width(88.dp)
            if (sel) mod = mod.focusRequester(first)
            Column(
                mod.focusCard(RoundedCornerShape(8.dp), 1.08f) { go(item.route) }
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (sel) Z.panel2 else Color.Transparent)
                    .padding(vertical = 7.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(item.icon, null, Modifier.size(24.dp), tint = tint)
                Text(item.label, color = tint, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            }
        }
    }
}

@Composable
private fun Logo(size: Int) {
    // size is taken in dp.
    Image(painter = painterResource(R.drawable.logo), contentDescription = "ZONA", modifier = Modifier.size(size.dp))
}

@Composable
private fun BottomBar(current: String?, go: (String) -> Unit) {
    // This is the bottom inset of the system navigation bar; it can be 0 when no bar is shown.
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Bottom padding is the larger of 16 dp and that inset. An inset of 48 dp gives 48 dp, and an
    // inset of 0 gives 16 dp.
    Row(
        Modifier.fillMaxWidth().background(Z.header)
            .drawBehind { drawLine(Z.line, Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = 1.dp.toPx()) }
            // нижняя строка с запасом под системную полосу навигации (телефоны с кнопками/жестами)
            .padding(start = 10.dp, top = 6.dp, end = 10.dp, bottom = maxOf(16.dp, navBottom)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NAV.forEach { item ->
            val sel = current == item.route
            val col = if (sel) Color.White else Z.muted
            // weight(1f) gives all six tabs equal widths across the bar.
            Column(
                Modifier.weight(1f)
                    .focusCard(RoundedCornerShape(8.dp), 1.05f) { go(item.route) }
                    .padding(start = 2.dp, top = 8.dp, end = 2.dp, bottom = 9.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(item.icon, null, Modifier.size(22.dp), tint = col)
                // A single line keeps long labels from pushing the bar taller on narrow screens.
                Text(item.label, color = col, fontSize = 10.sp, modifier = Modifier.padding(top = 3.dp), maxLines = 1)
            }
        }
    }
}
