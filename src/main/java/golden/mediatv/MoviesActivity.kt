/*
 * Builds the movie browsing screen: a language switch, a seven-column grid of poster cards, and
 * the download and parsing of the catalog JSON behind it. MoviesScreen reloads whenever the active
 * language changes, calling loadMediaFromJson off the main thread for each matching movie category
 * and merging the results. loadMediaFromJson fetches a category's JSON, gathers candidate objects
 * from several accepted layouts, and maps them to MediaItem through pickJsonString's key
 * fallbacks. A card click sends an item with episode data to the series details screen and any
 * other item to the player. LangButton and MediaPosterCard each keep their own focus state for
 * remote-control navigation.
 */
package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class MoviesActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // MoviesScreen opens the player and the episode list itself.
            MoviesScreen()
        }
    }
}

@Composable
fun MoviesScreen() {
    val context = LocalContext.current
    // The buttons below set this to "es", "fr" or "en", and it is compared with each category's
    // language.
    var activeLang by remember { mutableStateOf("es") }
    var items by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    // Starts true, so the first frame shows the loading text instead of an empty grid.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }

    // Keyed on activeLang: changing the language cancels a load still in progress and starts a new
    // one, so only the latest language's results are written to items.
    LaunchedEffect(activeLang) {
        loading = true
        error = ""

        try {
            // Premium status is read once per load, and that one value decides the URL of every
            // category in the load.
            val premium = withContext(Dispatchers.IO) {
                UserAccessService.isPremium()
            }

            // Runs on the IO dispatcher because loadMediaFromJson does blocking network reads;
            // categories are read one after another, and the first failure ends the whole load.
            val list = withContext(Dispatchers.IO) {
                val mediaItems = mutableListOf<MediaItem>()

                // The movie categories of the active language; each picks its premium or free URL.
                mediaCategories.filter { it.language == activeLang && it.contentType == "movie" }.forEach { category ->
                    mediaItems += loadMediaFromJson(category, premium)
                }

                mediaItems
            }

            items = list
            loading = false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The exception's message, for example from a failed request or from JSON that cannot
            // be parsed, is shown as it is.
            error = e.message ?: "Error loading movies"
            loading = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(46.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Movies (${items.size})",
                color = Color(0xFFFFC107),
                fontSize = 42.sp
            )

            Spacer(modifier = Modifier.height(18.dp))

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                LangButton(
                    text = "Español",
                    active = activeLang == "es",
                    onClick = { activeLang = "es" }
                )

                LangButton(
                    text = "Français",
                    active = activeLang == "fr",
                    onClick = { activeLang = "fr" }
                )

                LangButton(
                    text = "English",
                    active = activeLang == "en",
                    onClick = { activeLang = "en" }
                )
            }

            Spacer(modifier = Modifier.height(28.dp))

            // Loading takes precedence over the error, and the error over the grid, so only one of
            // the three is shown.
            if (loading) {
                Text(
                    text = "Loading movies...",
                    color = Color.White,
                    fontSize = 24.sp
                )
            } else if (error.isNotBlank()) {
                Text(
                    text = error,
                    color = Color.Red,
                    fontSize = 22.sp
                )
            } else {
                // Seven fixed columns share the width equally; row height comes from the card's
                // fixed 150 dp.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(7),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                    horizontalArrangement = Arrangement.spacedBy(18.dp)
                ) {
                    // An item whose "episodes" array was read has non-blank episodesJson and opens
                    // the episode list, even when its type is "movie"; any other item goes
                    // straight to the player.
                    items(items) { item ->
                        MediaPosterCard(
                            item = item,
                            onClick = {
                                if (item.episodesJson.isNotBlank()) {
                                    openSeries(context, item)
                                } else {
                                    context.startActivity(
                                        Intent(context, MoviePlayerActivity::class.java).apply {
                                            // These extra keys must match the ones
                                            // MoviePlayerActivity reads.
                                            putExtra("title", item.title)
                                            putExtra("videoUrl", item.videoUrl)
                                            putExtra("image", item.image)
                                            putExtra("contentType", item.type)
                                        }
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun LangButton(
    text: String,
    active: Boolean,
    onClick: () -> Unit
) {
    // Each button keeps its own flag, updated from onFocusChanged, so D-pad focus changes its look
    // without touching the caller's state.
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = Modifier
            .width(180.dp)
            .height(58.dp)
            .scale(if (focused) 1.06f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = when {
                // Focus wins over the active state: a focused button is amber with black text even
                // when it is the active language, and an unfocused active button is a lighter gray
                // than the rest.
                focused -> Color(0xFFFFC107)
                active -> Color(0xFF333333)
                else -> Color(0xFF161616)
            },
            contentColor = if (focused) Color.Black else Color.White
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(text = text, fontSize = 18.sp)
        }
    }
}

@Composable
fun MediaPosterCard(
    item: MediaItem,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = Modifier
            .height(150.dp)
            .scale(if (focused) 1.06f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF111111)
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) Color(0xFFFFC107) else Color.White.copy(alpha = 0.10f),
                    shape = RoundedCornerShape(18.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // A blank image makes no request, and the card's dark container color shows behind the
            // title.
            if (item.image.isNotBlank()) {
                AsyncImage(
                    model = item.image,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // The gradient runs from transparent at the top to nearly opaque black at the bottom,
            // keeping the white title readable over any poster.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.25f),
                                Color.Black.copy(alpha = 0.90f)
                            )
                        )
                    )
            )

            Text(
                text = item.title,
                color = Color.White,
                fontSize = 13.sp,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                maxLines = 2
            )
        }
    }
}

/**
 * Blocking: reads the category's URL on the calling thread, so callers must run it off the main
 * thread. An IOException from the read or a JSONException from malformed text goes on to the
 * caller.
 */
fun loadMediaFromJson(
    category: MediaCategory,
    isPremium: Boolean
): List<MediaItem> {
    val jsonUrl = category.url(isPremium)
    // Trimming lets a body with leading whitespace or a trailing newline still match the "[" check
    // below.
    val text = URL(jsonUrl).readText(Charsets.UTF_8).trim()

    val rawItems = mutableListOf<JSONObject>()

    // A top-level array is itself the item list, and optJSONObject skips any element that is not
    // an object.
    if (text.startsWith("[")) {
        val arr = JSONArray(text)
        for (i in 0 until arr.length()) {
            arr.optJSONObject(i)?.let { rawItems.add(it) }
        }
    } else {
        val root = JSONObject(text)

        // Si el JSON entero ya es una serie
        if (root.optString("type") == "series" || root.has("episodes")) {
            rawItems.add(root)
        }

        // Objects from these arrays are appended in this fixed key order, after the root when it
        // counts as a series.
        listOf("items", "movies", "data", "results").forEach { key ->
            root.optJSONArray(key)?.let { arr ->
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.let { rawItems.add(it) }
                }
            }
        }

        // Por si las películas / series vienen en cualquier otro arreglo
        // (other than the arrays read above and a series' own episodes).
        root.keys().forEach { key ->
            val value = root.opt(key)
            // Every other top-level array is scanned too, in the object's key order; for example
            // {"movies":[A],"extras":[B]} yields A, then B.
            if (value is JSONArray && key !in listOf("items", "movies", "data", "results", "episodes")) {
                for (i in 0 until value.length()) {
                    value.optJSONObject(i)?.let { rawItems.add(it) }
                }
            }
        }
    }

    // Objects with no non-blank title under any accepted key are dropped, while image and video
    // may be empty.
    return rawItems.mapNotNull { obj ->
        val title = pickJsonString(
            obj,
            "title",
            "name",
            "movieTitle",
            "label",
            "episodeTitle"
        )

        val image = pickJsonString(
            obj,
            "image",
            "cover",
            "poster",
            "thumbnailUrl",
            "posterUrl",
            "imageUrl",
            "coverUrl",
            "thumb"
        )

        val video = pickJsonString(
            obj,
            "video",
            "videoUrl",
            "url",
            "streamUrl",
            "fileUrl",
            "movieUrl",
            "mp4",
            "mp4Url"
        )

        // An object counts as a series if it has an "episodes" key or its type is "series";
        // otherwise it takes the category's content type.
        val isSeries = obj.has("episodes") || obj.optString("type") == "series"

        // The title also becomes contentId with each "/" replaced by "_", so "Part 1/2" gives
        // "Part 1_2".
        if (title.isBlank()) null else MediaItem(
            title = title,
            image = image,
            videoUrl = video,
            contentId = title.replace("/", "_"),
            type = if (isSeries) "series" else category.contentType,
            episodesJson = if (obj.has("episodes")) {
                // If "episodes" exists but is not an array, episodesJson is empty and the item opens
                // the player rather than the episode list.
                obj.optJSONArray("episodes")?.toString().orEmpty()
            } else {
                ""
            }
        )
    }
}

/**
 * Keys are tried in the order given, and the first value that is not blank after trimming is
 * returned, or "" if there is none; with {"title":"  ","name":"Dune"} and keys "title", "name" the
 * result is "Dune".
 */
fun pickJsonString(obj: JSONObject, vararg keys: String): String {
    for (key in keys) {
        // The "" fallback makes a missing key yield an empty string instead of throwing.
        val value = obj.optString(key, "").trim()
        if (value.isNotBlank()) return value
    }
    return ""
}
