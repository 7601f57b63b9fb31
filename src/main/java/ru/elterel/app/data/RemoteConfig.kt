package ru.elterel.app.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Конфигурация приложения из `config.js` на сервере: ключ API, адреса API и картинок,
 * язык, шаблон плеера, списки запрещённых тайтлов/стран/языков, реклама.
 *
 * Значения ищутся в тексте `config.js` регулярными выражениями по ключам.
 */
data class RemoteConfig(
    val apiKey: String?,
    val apiBase: String,
    val imgBase: String,
    val language: String,
    /** HTML плеера с подстановочными полями {imdb_id}/{tmdb_id}/{type}. */
    val playerHtml: String,
    val blockedIds: Set<String>,  // id тайтлов под запретом
    val blockedCountries: Set<String>,
    val blockedLanguages: Set<String> = emptySet(),
    /** HTML рекламного баннера. */
    val adHtml: String? = null,
    val adHeight: Int = 100,
    val adTv: Boolean = false,
) {
    /** Полная ссылка на плеер фильма/сериала, или null, если в шаблоне нет src. */
    fun playerUrl(type: String, tmdbId: Int, imdbId: String?): String? {
        // Only the first src attribute in playerHtml is used, and its quotes must not appear
        // inside the value.
        val src = Regex("""src\s*=\s*["']([^"']+)["']""").find(playerHtml)?.groupValues?.get(1) ?: return null
        // Without an IMDb id, the exact text "imdb={imdb_id}" becomes a TMDB parameter. Any other
        // {imdb_id} is replaced with an empty string.
        val template = if (imdbId.isNullOrBlank()) src.replace("imdb={imdb_id}", "tmdb={tmdb_id}") else src
        // For example, "?tmdb={tmdb_id}&t={type}" with 550 and "movie" gives "?tmdb=550&t=movie".
        return template.replace("{imdb_id}", imdbId ?: "").replace("{tmdb_id}", tmdbId.toString()).replace("{type}", type)
    }

    companion object {
        /** The site's address: the system property `zona.site`, read at each use, or the given one. */
        val SITE get() = System.getProperty("zona.site", "https://cinema.example")
        private val URL get() = "$SITE/config.js"
        private const val PREFS = "remote_config"
        private const val KEY_RAW = "config_js"

        /**
         * Сначала пытается скачать свежий `config.js` и, если он разбирается, сохраняет его.
         * При неудаче использует последний сохранённый на устройстве.
         */
        suspend fun load(context: Context, http: OkHttpClient): RemoteConfig {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val fresh = runCatching {
                withContext(Dispatchers.IO) {
                    val req = Request.Builder().url(URL).build()
                    http.newCall(req).execute().use {
                        // A non-2xx status throws here, so runCatching yields null and the cached
                        // copy is used.
                        if (!it.isSuccessful) error("config.js ${it.code}")
                        it.body!!.string()
                    }
                }
            }.getOrNull()?.takeIf { parse(it) != null }

            // Only text that parses is saved, so a failed or foreign download never overwrites the
            // last good copy.
            val js = fresh?.also { prefs.edit().putString(KEY_RAW, it).apply() }
                ?: prefs.getString(KEY_RAW, null)
                ?: error("Нет соединения с сервером")
            return parse(js) ?: error("Не удалось прочитать config.js")
        }

        /** Берём последнее вхождение ключа. */
        private fun str(js: String, key: String): String? =
            Regex("""\b$key\s*:\s*(["'])(.*?)\1\s*,?\s*$""", RegexOption.MULTILINE)
                .findAll(js).lastOrNull()?.groupValues?.get(2)

        /** Многострочные значения в бэктиках. */
        private fun block(js: String, key: String): String? =
            Regex("""\b$key\s*:\s*`(.*?)`""", RegexOption.DOT_MATCHES_ALL)
                .findAll(js).lastOrNull()?.groupValues?.get(1)

        /**
         * Digits only, with no sign. A value too large for Int gives null, so the default is used.
         */
        private fun num(js: String, key: String): Int? =
            Regex("""\b$key\s*:\s*(\d+)""").findAll(js).lastOrNull()?.groupValues?.get(1)?.toIntOrNull()

        private fun bool(js: String, key: String): Boolean? =
            Regex("""\b$key\s*:\s*(true|false)\b""").findAll(js).lastOrNull()?.groupValues?.get(1)?.toBoolean()

        /** Список строк из `key:["RU","BY",…]` / `blockedIds:[12345,…]`. */
        private fun list(js: String, key: String): Set<String> {
            val body = Regex("""\b$key\s*:\s*\[(.*?)]""", RegexOption.DOT_MATCHES_ALL)
                .findAll(js).lastOrNull()?.groupValues?.get(1) ?: return emptySet()
            // Quotes are optional, so "RU", 'RU' and 12345 all become plain tokens. Characters
            // other than letters and digits split tokens, and duplicates collapse.
            return Regex("""["']?([A-Za-z0-9]+)["']?""").findAll(body).map { it.groupValues[1] }.toSet()
        }

        fun parse(js: String): RemoteConfig? {
            // This marker check rejects responses that are not the config, such as an error page.
            if ("APP_CONFIG" !in js) return null
            val apiKey = str(js, "apiKey")
            val apiBase = str(js, "apiBase") ?: "$SITE/api/3"
            val imgBase = str(js, "imgBase") ?: "$SITE/img/t/p"
            val language = str(js, "language") ?: "ru-RU"
            val playerHtml = str(js, "playerHtml") ?: ""

            val blockedIds = list(js, "blockedIds")
            val blockedCountries = list(js, "blockedCountries").map { it.uppercase() }.toMutableSet()
            // Запрет RU распространяется и на SU.
            if ("RU" in blockedCountries) { blockedCountries += "SU" }
            val blockedLanguages = list(js, "blockedLanguages").map { it.lowercase() }.toMutableSet()
            // A blocked RU country also blocks the "ru" language, in any case.
            if ("RU" in list(js, "blockedCountries").map { it.uppercase() }) blockedLanguages += "ru"

            // adHtml может быть в бэктиках или в кавычках.
            val adHtml = block(js, "adHtml") ?: str(js, "adHtml")

            // adHeight defaults to 100 and is clamped to 40..400, so 20 becomes 40 and 1000
            // becomes 400.
            return RemoteConfig(
                apiKey = apiKey,
                apiBase = apiBase,
                imgBase = imgBase,
                language = language,
                playerHtml = playerHtml,
                blockedIds = blockedIds,
                blockedCountries = blockedCountries,
                blockedLanguages = blockedLanguages,
                adHtml = adHtml,
                adHeight = (num(js, "adHeight") ?: 100).coerceIn(40, 400),
                adTv = bool(js, "adTv") ?: false,
            )
        }
    }
}
