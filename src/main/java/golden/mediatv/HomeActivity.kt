/*
 * The home screen of a TV app, built with Jetpack Compose. The activity passes three navigation
 * lambdas into HomePrimeScreen, which lays out a header, a fixed Featured row and, only when
 * history exists, a Continue Watching row. WatchHistoryManager keeps watched items as one JSON
 * string in SharedPreferences. The screen reads that history at first composition and again on
 * each resume. Each resume card reopens the player with the saved fields as intent extras. Every
 * card and header tab keeps its own focus flag, which drives its scale, border and colour so the
 * D-pad selection shows. Layout sizes switch between two fixed sets depending on the available
 * width.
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
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import coil.compose.AsyncImage
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hosts the Compose tree; the three lambdas capture the activity, so those launches use it as the
 * context for startActivity.
 */
class HomeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Live TV, Movies and Series are started through the activity here, while Kids, VIP,
            // Profile and the player are started from LocalContext inside the composables.
            HomePrimeScreen(
                openLiveTv = { startActivity(Intent(this, LiveTvActivity::class.java)) },
                openMovies = { startActivity(Intent(this, MoviesActivity::class.java)) },
                openSeries = { startActivity(Intent(this, SeriesActivity::class.java)) }
            )
        }
    }
}

/**
 * One tile in the Featured row. The title also serves as the LazyRow key, so titles must be
 * distinct within the list. overlayColor tints both the top of the card's gradient and its badge.
 * Because onClick is a lambda, data-class equality compares it by reference.
 */
data class HomeFeature(
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val badge: String,
    val overlayColor: Color,
    val onClick: () -> Unit
)

/**
 * Watch history kept in SharedPreferences as a JSON array, newest first, one entry per videoUrl.
 */
object WatchHistoryManager {
    /**
     * Name of the preference file; the whole history lives under the single key below as one
     * serialized string.
     */
    private const val PREFS = "watch_history"
    private const val KEY = "items"

    /**
     * Parses the stored array into WatchHistory objects in stored order, which saveItem keeps
     * newest first. A missing key falls back to "[]" and yields an empty list. optString turns a
     * missing field into an empty string, so an entry without an image comes back with a blank
     * image. A stored value that is not a JSON array makes the JSONArray constructor throw.
     */
    fun getHistory(context: Context): List<WatchHistory> {
        val arr = JSONArray(prefs(context).getString(KEY, "[]"))
        // List(size) builds the result by index, so position i in the list matches position i in
        // the stored array.
        return List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            WatchHistory(o.optString("title"), o.optString("image"), o.optString("type"), o.optString("videoUrl"))
        }
    }

    /**
     * Puts the new item first, then appends the old history without any entry that has the same
     * videoUrl. Saving an already-watched video therefore moves it to the front instead of
     * duplicating it. For example, stored [B, A] plus a save of A gives [A, B], and a save of C
     * gives [C, B, A].
     */
    fun saveItem(context: Context, item: WatchHistory) {
        val arr = JSONArray()
        (listOf(item) + getHistory(context).filter { it.videoUrl != item.videoUrl }).forEach {
            arr.put(
                JSONObject()
                    .put("title", it.title)
                    .put("image", it.image)
                    .put("type", it.type)
                    .put("videoUrl", it.videoUrl)
            )
        }
        // The whole array is rewritten on every save. apply() commits to memory at once and writes
        // to disk asynchronously, so a later getHistory sees the new list.
        prefs(context).edit().putString(KEY, arr.toString()).apply()
    }

    /**
     * MODE_PRIVATE restricts the preference file to this app.
     */
    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

/**
 * Adds only a 24dp spacer as the last list item, leaving blank space below the final row.
 */
@Composable
fun HomePlayerFirstApp() {
    Spacer(Modifier.height(24.dp))
}

/**
 * Root of the home UI. The navigation callbacks flow into the HomeFeature list; history flows from
 * WatchHistoryManager into the Continue Watching row.
 */
@Composable
fun HomePrimeScreen(
    openLiveTv: () -> Unit,
    openMovies: () -> Unit,
    openSeries: () -> Unit
) {
    val context = LocalContext.current
    // History is read again on each resume, so entries saved in the player show on the way back.
    var continueWatching by remember { mutableStateOf(WatchHistoryManager.getHistory(context)) }
    // ON_RESUME also fires when the screen first appears, so history is read twice at start, once
    // in remember and once here. Assigning the state triggers recomposition of the rows below.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { continueWatching = WatchHistoryManager.getHistory(context) }

    // BoxWithConstraints exposes maxWidth, which selects the size set below.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0xFF0B72FF),
                        Color(0xFF052B75),
                        Color(0xFF02091F),
                        Color.Black
                    )
                )
            )
    ) {
        // Narrow screens get tighter padding and smaller cards
        val isSmallTv = maxWidth < 900.dp
        // On an 800dp-wide screen the small set applies: 16dp side padding, 145x220 feature cards
        // and 260x145 resume cards. At 900dp or wider the larger values apply.
        val horizontalPadding = if (isSmallTv) 16.dp else 24.dp
        val topPadding = if (isSmallTv) 12.dp else 16.dp
        val featureCardWidth = if (isSmallTv) 145.dp else 165.dp
        val featureCardHeight = if (isSmallTv) 220.dp else 245.dp
        val watchCardWidth = if (isSmallTv) 260.dp else 300.dp
        val watchCardHeight = if (isSmallTv) 145.dp else 168.dp

        // Remembered without keys, so the HomeFeature objects and the lambdas they hold are built
        // once and kept across recompositions.
        val features = remember {
            listOf(
                HomeFeature("Live TV", "Watch channels 24/7", "https://assets.example/posters/live%20tv.jpg", "LIVE", Color(0xFF00A8FF), openLiveTv),
                HomeFeature("Movies", "Films catalog", "https://assets.example/posters/movie.jpg", "HD", Color(0xFFE91E63), openMovies),
                HomeFeature("Series", "Episodes & seasons", "https://assets.example/posters/series.jpg", "NEW", Color(0xFF673AB7), openSeries),
                HomeFeature("GD Kids", "Safe kids content", "https://assets.example/posters/kids.webp", "KIDS", Color(0xFFFF9800), {
                    // The Kids and VIP tiles start their activities through LocalContext rather
                    // than a callback from HomeActivity.
                    context.startActivity(Intent(context, GDKidsActivity::class.java))
                }),
                HomeFeature("VIP", "Premium access", "https://assets.example/posters/vip.jpg", "VIP", Color(0xFFFFC107), {
                    context.startActivity(Intent(context, VipActivity::class.java))
                })
            )
        }

        // A fixed 520dp translucent blue circle behind the list; it is declared before the
        // LazyColumn, so the list draws on top of it.
        Box(
            modifier = Modifier
                .size(520.dp)
                .align(Alignment.Center)
                .background(
                    Brush.radialGradient(
                        listOf(
                            Color(0xFF1EA7FF).copy(alpha = 0.22f),
                            Color.Transparent
                        )
                    ),
                    CircleShape
                )
        )

        // The whole screen scrolls as one vertical list. Each section is a single item that holds
        // its own horizontal LazyRow.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = horizontalPadding,
                    top = topPadding,
                    end = horizontalPadding,
                    bottom = 12.dp
                ),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            item {
                HomeHeader(
                    openProfile = {
                        context.startActivity(Intent(context, ProfileActivity::class.java))
                    }
                )
            }

            item {
                SectionTitle("Featured")
                Spacer(Modifier.height(12.dp))

                // The row is 18dp taller than the cards, so a 245dp card sits in a 263dp row. The
                // 18dp end padding keeps the last card off the edge when the row is scrolled to
                // its end.
                LazyRow(
                    modifier = Modifier.height(featureCardHeight + 18.dp),
                    contentPadding = PaddingValues(end = 18.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys on the title, so two features with the same title would clash.
                    items(features, key = { it.title }) { feature ->
                        HomeFeatureCard(
                            item = feature,
                            width = featureCardWidth,
                            height = featureCardHeight
                        )
                    }
                }
            }

            // Empty history drops the whole section, title included, instead of showing an empty
            // row.
            if (continueWatching.isNotEmpty()) {
                item {
                    SectionTitle("Continue Watching")
                    Spacer(Modifier.height(12.dp))

                    LazyRow(
                        modifier = Modifier.height(watchCardHeight + 18.dp),
                        contentPadding = PaddingValues(end = 18.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keys on videoUrl; saveItem keeps at most one entry per URL, so the keys
                        // stay unique for saved history.
                        items(continueWatching, key = { it.videoUrl }) { item ->
                            ContinueWatchingCard(
                                item = item,
                                width = watchCardWidth,
                                height = watchCardHeight
                            )
                        }
                    }
                }
            }

            item {
                HomePlayerFirstApp()
            }
        }
    }
}

/**
 * Logo on the left and two text tabs on the right, in a fixed 58dp-high row.
 */
@Composable
fun HomeHeader(openProfile: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = "https://assets.example/logo.png",
            contentDescription = "Golden Media TV",
            modifier = Modifier
                .width(150.dp)
                .height(52.dp),
            contentScale = ContentScale.Fit
        )

        // The weighted spacer takes all leftover width, pushing the tabs to the end of the row.
        Spacer(Modifier.weight(1f))

        HeaderTab("Search", onClick = {})
        Spacer(Modifier.width(10.dp))
        HeaderTab("Profile", onClick = openProfile)
    }
}

/**
 * A small pill button whose focus state it tracks itself. It turns a translucent white and scales
 * to 1.03 when focused, and is transparent otherwise.
 */
@Composable
fun HeaderTab(text: String, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }

    // The Card takes onClick, which makes it clickable and focusable, so onFocusChanged receives
    // D-pad focus changes.
    Card(
        onClick = onClick,
        modifier = Modifier
            .height(32.dp)
            .scale(if (focused) 1.03f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (focused) Color.White.copy(alpha = 0.20f) else Color.Transparent
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(text, color = Color.White, fontSize = 13.sp, maxLines = 1)
        }
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 28.sp
    )
}

/**
 * Poster tile for one feature. Focus enlarges it to 1.045 and swaps the thin faint border for a
 * 3dp amber one.
 */
@Composable
fun HomeFeatureCard(
    item: HomeFeature,
    width: Dp,
    height: Dp
) {
    // Each tile remembers its own focus flag, so only the focused tile changes appearance.
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = item.onClick,
        modifier = Modifier
            .width(width)
            .height(height)
            .scale(if (focused) 1.045f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Black
        )
    ) {
        // The border sits on a Box over the Card, with the same 18dp corner radius as the Card, so
        // the outline follows its rounded shape.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) Color(0xFFFFC107) else Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(18.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Crop fills the whole tile whatever the poster's aspect ratio, trimming the overflow.
            AsyncImage(
                model = item.imageUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Gradient over the image: a light feature-colour tint at the top, clear in the middle
            // and nearly black at the bottom, behind the title text.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                item.overlayColor.copy(alpha = 0.22f),
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.94f)
                            )
                        )
                    )
            )

            // Padding before the background gives a 9dp margin from the corner; padding after it
            // sizes the coloured pill around the text.
            Text(
                text = item.badge,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(9.dp)
                    .background(
                        item.overlayColor.copy(alpha = 0.92f),
                        RoundedCornerShape(20.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = if (item.badge == "VIP") Color.Black else Color.White,
                fontSize = 10.sp
            )

            // Title and subtitle are each limited to one line, so longer text is cut to fit the
            // narrow tile.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(13.dp)
            ) {
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = 23.sp,
                    maxLines = 1
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = item.subtitle,
                    color = Color.White.copy(alpha = 0.74f),
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Resume tile for one history entry. Clicking it starts MoviePlayerActivity with the entry's
 * fields, and focus enlarges it to 1.04 with an amber border.
 */
@Composable
fun ContinueWatchingCard(
    item: WatchHistory,
    width: Dp,
    height: Dp
) {
    val context = LocalContext.current
    var focused by remember { mutableStateOf(false) }

    // Passes the four saved fields as extras under the keys title, videoUrl, image and
    // contentType.
    Card(
        onClick = {
            context.startActivity(
                Intent(context, MoviePlayerActivity::class.java).apply {
                    putExtra("title", item.title)
                    putExtra("videoUrl", item.videoUrl)
                    putExtra("image", item.image)
                    putExtra("contentType", item.type)
                }
            )
        },
        modifier = Modifier
            .width(width)
            .height(height)
            .scale(if (focused) 1.04f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Black)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) Color(0xFFFFC107) else Color.White.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(16.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // A blank image, for example from an entry saved without one, is replaced by a
            // placeholder from picsum.photos so the tile is not empty.
            AsyncImage(
                model = if (item.image.isBlank()) "https://picsum.photos/800/450?random=900" else item.image,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.35f),
                                Color.Black.copy(alpha = 0.95f)
                            )
                        )
                    )
            )

            // The content type is shown uppercased, so "movie" shows as "MOVIE". An empty type
            // still draws an empty amber pill.
            Text(
                text = item.type.uppercase(),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(9.dp)
                    .background(Color(0xFFFFC107), RoundedCornerShape(20.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = Color.Black,
                fontSize = 9.sp
            )

            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp)
            ) {
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = 17.sp,
                    maxLines = 1
                )
                Spacer(Modifier.height(6.dp))
                // The Resume pill brightens from 0.13 to 0.24 white alpha while its card has
                // focus.
                Text(
                    text = "▶ Resume",
                    modifier = Modifier
                        .background(
                            Color.White.copy(alpha = if (focused) 0.24f else 0.13f),
                            RoundedCornerShape(20.dp)
                        )
                        .padding(horizontal = 9.dp, vertical = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }
        }
    }
}
