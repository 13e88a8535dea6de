/*
 * Builds the series browsing screen, which mirrors the movie screen but lists "series" categories
 * and opens the episode list on every click. SeriesScreen reloads through loadSeries whenever the
 * language changes and keeps the premium flag in state for the header. openSeries packs a
 * MediaItem's title, image and episode JSON into an Intent for SeriesDetailsActivity; the movie
 * grid uses it too for items that carry episodes. SeriesPosterCard draws the same focus-scaled
 * poster as the movie grid.
 */
package golden.mediatv

import android.content.Context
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SeriesActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SeriesScreen()
        }
    }
}

@Composable
fun SeriesScreen() {
    val context = LocalContext.current

    var activeLang by remember { mutableStateOf("es") }
    var items by remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // Kept as state, unlike in the movie screen, because the header text depends on it; it holds
    // the previous value while a new load runs.
    var premium by remember { mutableStateOf(false) }

    // Relaunched on each language change, which cancels any unfinished load for the previous
    // language.
    LaunchedEffect(activeLang) {
        loading = true
        error = ""

        try {
            // Both blocking calls run on the IO dispatcher, and premium is set before loadSeries,
            // so the header and the URLs used agree once loading ends.
            premium = withContext(Dispatchers.IO) {
                UserAccessService.isPremium()
            }

            items = withContext(Dispatchers.IO) {
                loadSeries(activeLang, premium)
            }

            loading = false
        } catch (e: CancellationException) {
            // Rethrown so a cancellation from switching language is not caught by the general
            // handler and shown as an error.
            throw e
        } catch (e: Exception) {
            // Leaves items as they were; the when below shows only the error text until a later
            // load succeeds.
            error = e.message ?: "Error loading series"
            loading = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(46.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // For example, a premium user with 12 loaded series sees "Series Premium (12)".
            Text(
                text = if (premium) {
                    "Series Premium (${items.size})"
                } else {
                    "Series (${items.size})"
                },
                color = Color(0xFFFFC107),
                fontSize = 42.sp
            )

            Spacer(modifier = Modifier.height(18.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each trailing lambda is the onClick of the LangButton defined in
                // MoviesActivity.kt.
                LangButton("Español", activeLang == "es") { activeLang = "es" }
                LangButton("Français", activeLang == "fr") { activeLang = "fr" }
                LangButton("English", activeLang == "en") { activeLang = "en" }
            }

            Spacer(modifier = Modifier.height(28.dp))

            // The first true branch wins, so exactly one of the loading text, the error text or
            // the grid is shown.
            when {
                loading -> {
                    Text(
                        text = "Loading series...",
                        color = Color.White,
                        fontSize = 24.sp
                    )
                }

                error.isNotBlank() -> {
                    Text(
                        text = error,
                        color = Color.Red,
                        fontSize = 22.sp
                    )
                }

                else -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(7),
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalArrangement = Arrangement.spacedBy(18.dp)
                    ) {
                        items(items) { item ->
                            SeriesPosterCard(
                                item = item,
                                onClick = {
                                    openSeries(context, item)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun SeriesPosterCard(
    item: MediaItem,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }

    // Same focus handling as MediaPosterCard: a focused card scales to 1.06 and gets a 3 dp amber
    // border in place of a faint 1 dp white one.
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
                )
        ) {
            // Without an image, only the gradient and the title are drawn over the dark container.
            if (item.image.isNotBlank()) {
                AsyncImage(
                    model = item.image,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // The gradient darkens toward the bottom edge, where the title sits.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.25f),
                                Color.Black.copy(alpha = 0.9f)
                            )
                        )
                    )
            )

            Text(
                text = item.title,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                color = Color.White,
                fontSize = 13.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * Blocking network read of every series category of one language, one after another; the first
 * failure reaches the caller, as SeriesScreen expects.
 */
fun loadSeries(lang: String, premium: Boolean): List<MediaItem> =
    mediaCategories
        .filter { it.language == lang && it.contentType == "series" }
        .flatMap { loadMediaFromJson(it, premium) }

/**
 * Started without FLAG_ACTIVITY_NEW_TASK, so context must be an Activity context, as the
 * LocalContext of both grids is; the details screen reads the "title" and "episodesJson" extras
 * set here.
 */
fun openSeries(context: Context, item: MediaItem) {
    val intent = Intent(context, SeriesDetailsActivity::class.java)
    intent.putExtra("title", item.title)
    intent.putExtra("image", item.image)
    // An empty string is passed on as it is; only a missing extra gets a default on the receiving
    // side.
    intent.putExtra("episodesJson", item.episodesJson)
    context.startActivity(intent)
}
