/*
 * Shows a premium-only kids catalog built from two remote JSON files, one per language, and starts
 * playback or a series view for the chosen title. GDKidsScreen first asks UserAccessService
 * whether the user is premium. Only then does it download both the Spanish and the French catalogs
 * on the IO dispatcher, keeping them in state under "es" and "fr". The language buttons only
 * switch which map is rendered and do not reload anything. loadKidsJson and toKidsMediaItem turn
 * the accepted JSON shapes into lists of MediaItem by category, and KidsPosterCard decides for
 * each item whether to open a series or MoviePlayerActivity.
 */
package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

class GDKidsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            GDKidsScreen()
        }
    }
}

private const val KIDS_ES_URL =
    "https://media.example/Kids%20Category/Kids-es.json"

private const val KIDS_FR_URL =
    "https://media.example/Kids%20Category/Kids-fr.json"

@Composable
fun GDKidsScreen() {
    // loading starts as true, so only the loading text shows until the access check ends. kidsData
    // maps a language code to a map from category name to items.
    var premium by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    var activeLang by remember { mutableStateOf("es") }
    var kidsData by remember { mutableStateOf<Map<String, Map<String, List<MediaItem>>>>(emptyMap()) }

    // Runs once when the screen enters composition. A user who is not premium skips both
    // downloads, and loading is cleared right away so the lock screen can show.
    LaunchedEffect(Unit) {
        premium = withContext(Dispatchers.IO) {
            UserAccessService.isPremium()
        }

        if (!premium) {
            loading = false
            return@LaunchedEffect
        }

        // Both catalogs are fetched one after the other in a single IO block, so neither language
        // appears until both have loaded.
        kidsData = withContext(Dispatchers.IO) {
            mapOf(
                "es" to loadKidsJson(KIDS_ES_URL),
                "fr" to loadKidsJson(KIDS_FR_URL)
            )
        }

        loading = false
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0xFFFF9800).copy(alpha = 0.35f),
                        Color(0xFF101B3F),
                        Color.Black
                    )
                )
            )
            .padding(horizontal = 46.dp, vertical = 30.dp)
    ) {
        // loading is checked before premium because premium stays false until the check finishes;
        // the other order would briefly show the lock screen to premium users.
        when {
            loading -> {
                Text(
                    text = "Loading GD Kids...",
                    color = Color.White,
                    fontSize = 24.sp
                )
            }

            !premium -> {
                KidsPremiumLock()
            }

            else -> {
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(26.dp)
                ) {
                    item {
                        Text(
                            text = "GD Kids",
                            color = Color.White,
                            fontSize = 42.sp
                        )

                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = "Safe movies and shows for children.",
                            color = Color.White.copy(alpha = 0.68f),
                            fontSize = 18.sp
                        )

                        Spacer(modifier = Modifier.height(22.dp))

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(14.dp)
                        ) {
                            KidsLangButton(
                                text = "Español",
                                active = activeLang == "es",
                                onClick = { activeLang = "es" }
                            )

                            KidsLangButton(
                                text = "Français",
                                active = activeLang == "fr",
                                onClick = { activeLang = "fr" }
                            )
                        }
                    }

                    // A language with no loaded data gives an empty map, so only the header and
                    // the bottom spacer are shown.
                    val sections = kidsData[activeLang].orEmpty()

                    sections.forEach { (category, items) ->
                        item {
                            KidsSection(
                                title = category,
                                items = items
                            )
                        }
                    }

                    item {
                        Spacer(modifier = Modifier.height(40.dp))
                    }
                }
            }
        }
    }
}

@Composable
fun KidsPremiumLock() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "🔒",
                fontSize = 54.sp
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = "GD Kids is Premium",
                color = Color.White,
                fontSize = 32.sp
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Subscribe to unlock kids content.",
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 18.sp
            )
        }
    }
}

/**
 * Language pill in which focus wins over active. The focused pill is amber, the active but
 * unfocused pill is 0.20 alpha white, and the others are 0.10.
 */
@Composable
fun KidsLangButton(
    text: String,
    active: Boolean,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = Modifier
            .width(170.dp)
            .height(54.dp)
            .scale(if (focused) 1.07f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(40.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (focused) {
                Color(0xFFFFC107)
            } else if (active) {
                Color.White.copy(alpha = 0.20f)
            } else {
                Color.White.copy(alpha = 0.10f)
            },
            contentColor = if (focused) Color.Black else Color.White
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                fontSize = 17.sp
            )
        }
    }
}

/**
 * The fixed 520 dp height gives the nested grid a bounded size inside the LazyColumn. Two rows of
 * 210 dp cards with an 18 dp gap take 438 dp and fit, while a third row would need 666 dp, so
 * further rows scroll inside the grid.
 */
@Composable
fun KidsSection(
    title: String,
    items: List<MediaItem>
) {
    Column(horizontalAlignment = Alignment.Start) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(9.dp)
                    .background(Color(0xFFFFC107), CircleShape)
            )

            Spacer(modifier = Modifier.width(10.dp))

            Text(
                text = title,
                color = Color.White,
                fontSize = 24.sp
            )
        }

        Spacer(modifier = Modifier.height(14.dp))

        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier
                .fillMaxWidth()
                .height(520.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            items(items) { item ->
                KidsPosterCard(item)
            }
        }
    }
}

@Composable
fun KidsPosterCard(item: MediaItem) {
    val context = LocalContext.current
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = {
            if (item.type == "series" || item.episodesJson.isNotBlank()) {
                openSeries(context, item)
            } else {
                val intent = Intent(context, MoviePlayerActivity::class.java)
                intent.putExtra("title", item.title)
                intent.putExtra("videoUrl", item.videoUrl)
                intent.putExtra("image", item.image)
                intent.putExtra("contentType", "kids")
                context.startActivity(intent)
            }
        },
        modifier = Modifier
            .width(140.dp)
            .height(210.dp)
            .scale(if (focused) 1.10f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Black
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) Color(0xFFFFC107) else Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(16.dp)
                )
        ) {
            // A blank image falls back to a fixed placeholder URL.
            AsyncImage(
                model = item.image.ifBlank { "https://picsum.photos/500/700?random=700" },
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The gradient darkens toward the bottom so the title text stays readable over the
            // poster.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.20f),
                                Color.Black.copy(alpha = 0.90f)
                            )
                        )
                    )
            )

            // The badge depends only on type, reading "SERIES" just when type is exactly "series".
            Text(
                text = if (item.type == "series") "SERIES" else "KIDS",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(7.dp)
                    .background(Color(0xFFFFC107), RoundedCornerShape(20.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = Color.Black,
                fontSize = 9.sp
            )

            Text(
                text = item.title,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(9.dp),
                color = Color.White,
                fontSize = 13.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * Makes a blocking network read, so it must run off the main thread, as GDKidsScreen does. It
 * accepts a single series object, an object of category arrays, or a top-level array, and returns
 * an empty map for text that starts with neither "{" nor "[".
 */
fun loadKidsJson(url: String): Map<String, List<MediaItem>> {
    val raw = URL(url).readText().trim()
    val out = mutableMapOf<String, MutableList<MediaItem>>()

    if (raw.startsWith("{")) {
        val json = JSONObject(raw)

        // A document marked as a series, or holding an "episodes" key, becomes the only item under
        // "Series". The early return keeps it out of the category loop.
        if (json.optString("type") == "series" || json.has("episodes")) {
            val series = json.toKidsMediaItem("series")
            out.getOrPut("Series") { mutableListOf() }.add(series)
            return out
        }

        // Every key with an array value is a category, and other keys are skipped. For example,
        // {"Cartoons":[{...},{...}],"meta":"x"} gives only "Cartoons", with two items.
        val keys = json.keys()

        while (keys.hasNext()) {
            val category = keys.next()
            val array = json.optJSONArray(category) ?: continue
            // getOrPut creates the category before its entries are read, so an empty array, or one
            // with no object entries, still yields a category with no items.
            val list = out.getOrPut(category) { mutableListOf() }

            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                list.add(item.toKidsMediaItem())
            }
        }
    }

    // A top-level array puts every object entry under the single category "Kids", and entries that
    // are not objects are skipped.
    if (raw.startsWith("[")) {
        val array = JSONArray(raw)
        val list = out.getOrPut("Kids") { mutableListOf() }

        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            list.add(item.toKidsMediaItem())
        }
    }

    return out
}

/**
 * Builds a MediaItem by reading each field through pickJsonString with a list of alternative keys.
 * A non-null forceType overrides the detected type.
 */
fun JSONObject.toKidsMediaItem(forceType: String? = null): MediaItem {
    val title = pickJsonString(this, "title", "name", "t", "label")
    val image = pickJsonString(this, "image", "cover", "poster", "thumbnailUrl", "posterUrl")
    val video = pickJsonString(this, "video", "videoUrl", "url", "streamUrl", "fileUrl", "movieUrl")
    val episodes = this.optJSONArray("episodes")
    val isSeries = episodes != null || optString("type") == "series"

    // The fourth argument is the title with every "/" replaced by "_", so "Cats/Dogs" becomes
    // "Cats_Dogs". The type is "series" when there is an episodes array or the type field is
    // "series", and "kids" otherwise. The last argument is the episodes array turned back into
    // JSON text, or "" when there is none.
    return MediaItem(
        title,
        image,
        video,
        title.replace("/", "_"),
        forceType ?: if (isSeries) "series" else "kids",
        episodes?.toString().orEmpty()
    )
}
