/*
 * Shows a grid of live channels for one category and hands the chosen channel to a player screen.
 * The activity reads a title and a feed address from its launching intent and passes them to
 * TvChannelsScreen. That screen downloads and parses the feed on an IO thread through
 * loadChannelsFromJson, and keeps channels, loading and error as Compose state that decides which
 * branch renders. Each grid cell is a ChannelCard. Clicking one serializes the whole list with
 * channelsToJson and starts LivePlayerActivity with the clicked index, so the player gets every
 * channel and the one to start on.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import java.net.URL
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class TvChannelsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are optional. A missing title falls back to "Live TV". A missing feed
        // address becomes an empty string, which makes the URL constructor in loadChannelsFromJson
        // throw, so the screen shows its error text.
        val title = intent.getStringExtra("title") ?: "Live TV"
        val jsonUrl = intent.getStringExtra("jsonUrl") ?: ""

        setContent {
            TvChannelsScreen(
                title = title,
                jsonUrl = jsonUrl
            )
        }
    }
}

/**
 * Renders one of three states in priority order: loading first, then a non-blank error, and
 * otherwise the grid.
 */
@Composable
fun TvChannelsScreen(title: String, jsonUrl: String) {
    // These three values start as an empty list, true and blank, and only the effect below writes
    // them. Each write recomposes the screen.
    var channels by remember { mutableStateOf<List<Channel>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // The cast requires that the screen is hosted by a ComponentActivity, as TvChannelsActivity
    // does. The activity is used to launch the player.
    val activity = LocalContext.current as ComponentActivity

    // The effect is keyed on jsonUrl, so the fetch runs once per address rather than on every
    // recomposition. The blocking network read is moved to Dispatchers.IO so the main thread is
    // not held.
    LaunchedEffect(jsonUrl) {
        try {
            channels = withContext(Dispatchers.IO) { loadChannelsFromJson(jsonUrl) }
            loading = false
        } catch (e: Exception) {
            // A null exception message becomes "Erreur". A blank message leaves error blank, so
            // the else branch then draws an empty grid.
            error = e.message ?: "Erreur"
            loading = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(32.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The count reads 0 while loading or after a failure, because channels stays empty
            // until a fetch succeeds.
            Text(
                text = "$title (${channels.size})",
                color = Color(0xFFFFC107),
                fontSize = 34.sp
            )

            Spacer(Modifier.height(24.dp))

            when {
                loading -> {
                    Text(
                        text = "Loading channels...",
                        color = Color.White,
                        fontSize = 24.sp
                    )
                }

                error.isNotBlank() -> {
                    Text(
                        text = "Unable to load: $error",
                        color = Color.Red,
                        fontSize = 22.sp
                    )
                }

                else -> {
                    // The grid always has seven columns, whatever the screen width. For example,
                    // 19 channels fill two full rows and five cells of a third.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(7),
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalArrangement = Arrangement.spacedBy(18.dp)
                    ) {
                        // index is the channel's position in channels, which is the same list
                        // serialized below, so it points into the array the player receives.
                        itemsIndexed(channels) { index, channel ->
                            ChannelCard(channel = channel) {
                                val intent = Intent(activity, LivePlayerActivity::class.java).apply {
                                    putExtra("index", index)
                                    putExtra("title", title)
                                    // The list is serialized again on every click. It carries
                                    // realUrl() and realLogo() values rather than the raw stream
                                    // and logo fields.
                                    putExtra("channelsJson", channelsToJson(channels))
                                }
                                activity.startActivity(intent)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a fixed-height card whose only local state is whether it has focus.
 */
@Composable
fun ChannelCard(channel: Channel, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }

    // Focus enlarges the card by 6%. It also thickens the border from 1 dp to 3 dp and turns it
    // amber.
    Card(
        onClick = onClick,
        modifier = Modifier
            .height(102.dp)
            .scale(if (focused) 1.06f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = CardDefaults.shape(RoundedCornerShape(16.dp)),
        colors = CardDefaults.colors(
            containerColor = Color(0xFF121212),
            contentColor = Color.White
        )
    ) {
        // Children of this Box are drawn in order: logo, then gradient, then name. Without a logo,
        // the card shows only the dark container and the name.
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
            if (channel.realLogo().isNotBlank()) {
                AsyncImage(
                    model = channel.realLogo(),
                    contentDescription = channel.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // The gradient runs from transparent at the top to 82% black at the bottom, so the
            // white name stays readable over any logo.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.18f),
                                Color.Black.copy(alpha = 0.82f)
                            )
                        )
                    )
            )

            Text(
                text = channel.name,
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
 * Blocking call: it reads the whole body with URL.readText, so callers must run it off the main
 * thread, as TvChannelsScreen does. A malformed address, a network failure or text that is not
 * JSON throws to the caller. Entries that lack a name or a stream are dropped.
 */
fun loadChannelsFromJson(jsonUrl: String): List<Channel> {
    val trimmed = URL(jsonUrl).readText().trim()

    // Accepts either a bare array or an object wrapping the array
    val root = if (trimmed.startsWith("[")) {
        JSONArray(trimmed)
    } else {
        // An object root is searched for its channel array under "channels", then "items", then
        // "data", and the first one present wins. If none is present, the result is an empty list
        // rather than an error.
        val obj = JSONObject(trimmed)

        obj.optJSONArray("channels")
            ?: obj.optJSONArray("items")
            ?: obj.optJSONArray("data")
            ?: JSONArray()
    }

    val list = ArrayList<Channel>()

    for (i in 0 until root.length()) {
        // Elements that are not JSON objects, such as bare strings or numbers, are skipped.
        val obj = root.optJSONObject(i) ?: continue

        // Each field accepts several key spellings, tried left to right. For example,
        // {"title":"TV5","m3u8":"live"} yields name TV5, stream live and an empty logo.
        val name = pickString(obj, "name", "title", "nom")
        val stream = pickString(obj, "stream", "url", "streamUrl", "link", "m3u8")
        val logo = pickString(obj, "logo", "image", "icon", "thumb")
        // A channel is premium if either key is true. Absent keys count as false.
        val premium = obj.optBoolean("isPremium", false) || obj.optBoolean("premium", false)

        if (name.isNotBlank() && stream.isNotBlank()) {
            list.add(
                Channel(
                    name = name,
                    stream = stream,
                    logo = logo,
                    isPremium = premium
                )
            )
        }
    }

    return list
}

/**
 * Returns the first trimmed value that is not blank, checking keys in the order given, or an empty
 * string if none qualifies. For example, {"name":"  ","title":"News"} with keys name and title
 * returns News.
 */
fun pickString(obj: JSONObject, vararg keys: String): String {
    for (key in keys) {
        val value = obj.optString(key, "").trim()
        if (value.isNotBlank()) return value
    }
    return ""
}

/**
 * Produces the shape loadChannelsFromJson reads back directly: a bare array of objects with name,
 * stream, logo and isPremium keys.
 */
fun channelsToJson(channels: List<Channel>): String {
    val arr = JSONArray()

    channels.forEach {
        val obj = JSONObject()
        obj.put("name", it.name)
        obj.put("stream", it.realUrl())
        obj.put("logo", it.realLogo())
        obj.put("isPremium", it.isPremium)
        arr.put(obj)
    }

    return arr.toString()
}
