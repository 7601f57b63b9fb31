// Stand-in for the site (config.js, images, player page) and the TMDB v3 API, for tests and the start command.
package stubs

import java.io.File
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubServer : Dispatcher() {
    companion object {
        const val KEY = "stub-key"
        /**
         * Three results a page, where TMDB serves twenty, so paging shows up with only a few
         * titles.
         */
        private const val PAGE_SIZE = 3
        private val TYPES = listOf("movie", "tv")
        private val LIST_FIELDS = listOf(
            "id", "title", "name", "original_title", "original_name", "original_language", "origin_country",
            "release_date", "first_air_date", "genre_ids", "poster_path", "vote_average", "popularity", "overview",
        )
        private val NOT_IN_DETAIL = setOf("cast", "crew", "videos")
    }

    private val server = MockWebServer()
    private val data = Json.parseToJsonElement(File("stubs/data.json").readText()).jsonObject
    private val poster = File("stubs/poster.png").readBytes()
    private val requests = AtomicInteger()

    @Volatile var configJs: String? = File("stubs/config.js").readText()
    val configRequests: Int get() = requests.get()
    val url: String get() = "http://127.0.0.1:${server.port}"

    fun start(): StubServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val u = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = u.encodedPath
        return when {
            path == "/config.js" -> {
                requests.incrementAndGet()
                val js = configJs ?: return MockResponse().setResponseCode(503).setBody("config unavailable")
                MockResponse().setHeader("Content-Type", "application/javascript; charset=utf-8")
                    .setBody(js.replace("{site}", url))
            }
            path.startsWith("/img/t/p/") ->
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(poster))
            path == "/player" -> MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(player(u))
            path.startsWith("/api/3/") -> api(path.removePrefix("/api/3/").split('/').filter { it.isNotEmpty() }, u)
            else -> MockResponse().setResponseCode(404).setBody("not found")
        }
    }

    private fun player(u: HttpUrl) = """<!doctype html><html><head><meta charset="utf-8"><title>Player</title></head>
        |<body style="margin:0;background:#000;color:#fff"><video controls style="width:100%;height:80%"></video>
        |<p>imdb=${u.queryParameter("imdb")} type=${u.queryParameter("type")}</p></body></html>""".trimMargin()

    private fun api(seg: List<String>, u: HttpUrl): MockResponse {
        if (u.queryParameter("api_key") != KEY) return error(401, 7, "Invalid API key: You must be granted a valid key.")
        val page = u.queryParameter("page")?.toIntOrNull() ?: 1
        val ru = u.queryParameter("language").orEmpty().startsWith("ru")
        val body: JsonElement? = when {
            seg.size == 3 && seg[0] == "genre" && seg[1] in TYPES && seg[2] == "list" ->
                JsonObject(mapOf("genres" to data.getValue("genres").jsonObject.getValue(seg[1])))
            seg.size == 2 && seg[0] == "discover" && seg[1] in TYPES -> discover(seg[1], u, ru, page)
            seg == listOf("search", "multi") -> search(u.queryParameter("query").orEmpty(), ru, page)
            seg.size == 2 && seg[0] in TYPES -> detail(seg[0], seg[1], u, ru)
            seg.size == 2 && seg[0] == "collection" -> collection(seg[1], ru)
            else -> null
        }
        body ?: return error(404, 34, "The resource you requested could not be found.")
        return json(200, body)
    }

    private fun json(code: Int, body: JsonElement) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json;charset=utf-8").setBody(body.toString())

    private fun error(code: Int, status: Int, message: String) = json(code, JsonObject(mapOf(
        "status_code" to JsonPrimitive(status), "status_message" to JsonPrimitive(message), "success" to JsonPrimitive(false),
    )))

    private fun items(type: String) = data.getValue(type).jsonArray.map { it.jsonObject }
    private fun JsonObject.num(key: String) = this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.content.orEmpty()
    private fun JsonObject.ints(key: String) = (this[key] as? JsonArray).orEmpty().mapNotNull { it.jsonPrimitive.intOrNull }
    private fun JsonObject.date() = str("release_date").ifEmpty { str("first_air_date") }

    /** Russian data as is; any other language gets the original title/name. */
    private fun localize(item: JsonObject, ru: Boolean): JsonObject = if (ru) item else JsonObject(item +
        listOfNotNull(item["original_title"]?.let { "title" to it }, item["original_name"]?.let { "name" to it }))

    private fun entry(item: JsonObject, type: String, ru: Boolean, withType: Boolean): JsonObject {
        val fields = LIST_FIELDS.mapNotNull { k -> item[k]?.let { k to it } }
        return localize(JsonObject((if (withType) listOf("media_type" to JsonPrimitive(type)) else listOf()).toMap() + fields), ru)
    }

    private fun paged(list: List<JsonObject>, page: Int) = JsonObject(mapOf(
        "page" to JsonPrimitive(page),
        "results" to JsonArray(list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)),
        "total_pages" to JsonPrimitive(maxOf(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE)),
        "total_results" to JsonPrimitive(list.size),
    ))

    private fun discover(type: String, u: HttpUrl, ru: Boolean, page: Int): JsonObject {
        val country = u.queryParameter("with_origin_country")
        val cmp: Comparator<JsonObject> = when (u.queryParameter("sort_by")) {
            "vote_average.desc" -> compareBy { it.num("vote_average") }
            "primary_release_date.desc", "first_air_date.desc" -> compareBy { it.date() }
            else -> compareBy { it.num("popularity") }
        }
        return paged(items(type)
            .filter { item -> country == null || (item["origin_country"] as? JsonArray).orEmpty().any { it.jsonPrimitive.content == country } }
            .sortedWith(cmp.reversed())
            .map { entry(it, type, ru, withType = false) }, page)
    }

    private fun search(query: String, ru: Boolean, page: Int): JsonObject {
        val q = query.trim().lowercase()
        // Only movies and series are searched, by substring in the four title fields; TMDB's multi
        // search also returns people.
        val found = if (q.isEmpty()) listOf() else TYPES.flatMap { type -> items(type).map { type to it } }
            .filter { (_, item) -> listOf("title", "name", "original_title", "original_name").any { item.str(it).lowercase().contains(q) } }
            .sortedByDescending { (_, item) -> item.num("popularity") }
        return paged(found.map { (type, item) -> entry(item, type, ru, withType = true) }, page)
    }

    private fun detail(type: String, id: String, u: HttpUrl, ru: Boolean): JsonObject? {
        val item = items(type).find { it.str("id") == id } ?: return null
        val parts = mapOf<String, () -> JsonObject>(
            "credits" to { JsonObject(mapOf("cast" to (item["cast"] ?: JsonArray(listOf())), "crew" to (item["crew"] ?: JsonArray(listOf())))) },
            "videos" to { JsonObject(mapOf("results" to (item["videos"] ?: JsonArray(listOf())))) },
            "recommendations" to {
                val genres = item.ints("genre_ids").toSet()
                // Recommendations here are the other titles sharing any genre, in data order and
                // on one page; TMDB picks and pages them itself.
                val recs = items(type).filter { it !== item && it.ints("genre_ids").any { g -> g in genres } }
                JsonObject(mapOf("page" to JsonPrimitive(1), "results" to JsonArray(recs.map { entry(it, type, ru, withType = true) }),
                    "total_pages" to JsonPrimitive(1), "total_results" to JsonPrimitive(recs.size)))
            },
            "external_ids" to {
                // A series' IMDb id is built as tt9 plus its TMDB id, so 2001 gives tt92001, while
                // TMDB returns the id that IMDb assigned.
                val imdb = if (type == "movie") item.str("imdb_id") else "tt9$id"
                JsonObject(mapOf("id" to item.getValue("id"), "imdb_id" to JsonPrimitive(imdb)))
            },
        )
        val allGenres = data.getValue("genres").jsonObject.getValue(type).jsonArray.map { it.jsonObject }
        val genres = item.ints("genre_ids").mapNotNull { g -> allGenres.find { it.str("id") == g.toString() } }
        val appended = u.queryParameter("append_to_response").orEmpty().split(',').map { it.trim() }
            .mapNotNull { name -> parts[name]?.let { name to it() } }
        return localize(JsonObject(item.filterKeys { it !in NOT_IN_DETAIL } + ("genres" to JsonArray(genres)) + appended), ru)
    }

    private fun collection(id: String, ru: Boolean): JsonObject? {
        val c = data.getValue("collections").jsonArray.map { it.jsonObject }.find { it.str("id") == id } ?: return null
        val parts = items("movie").filter { (it["belongs_to_collection"] as? JsonObject)?.str("id") == id }
        return JsonObject(mapOf("id" to c.getValue("id"), "name" to c.getValue("name"), "overview" to c.getValue("overview"),
            "parts" to JsonArray(parts.map { entry(it, "movie", ru, withType = true) })))
    }
}
