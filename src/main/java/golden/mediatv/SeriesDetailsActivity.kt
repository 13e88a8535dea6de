/*
 * Shows a series' episode list from JSON carried in the launching Intent and starts the player for
 * the chosen episode. onCreate reads the "title" and "episodesJson" extras and parses the episodes
 * with episodesFromJson before handing them to SeriesDetailsScreen, which numbers them in a
 * vertical list of EpisodeCard rows. Each card launches MoviePlayerActivity with the episode's
 * title and URL and a "series" content type.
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
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray

class SeriesDetailsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra("title") ?: "Series"
        // A missing extra becomes "[]", which parses to zero episodes and shows the "No episodes
        // found" message.
        val episodesJson = intent.getStringExtra("episodesJson") ?: "[]"

        setContent {
            // Parsing happens inside the composition on the main thread; the JSON text is already
            // in memory, so no network work is done here.
            SeriesDetailsScreen(
                seriesTitle = title,
                episodes = episodesFromJson(episodesJson)
            )
        }
    }
}

@Composable
fun SeriesDetailsScreen(
    seriesTitle: String,
    episodes: List<EpisodeItem>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(50.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = seriesTitle,
                color = Color(0xFFFFC107),
                fontSize = 40.sp,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = "${episodes.size} episodes",
                color = Color.LightGray,
                fontSize = 20.sp
            )

            Spacer(modifier = Modifier.height(32.dp))

            if (episodes.isEmpty()) {
                Text(
                    text = "No episodes found",
                    color = Color.White,
                    fontSize = 24.sp
                )
            } else {
                androidx.compose.foundation.lazy.LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Numbers are 1-based list positions, so the third card shows "03".
                    items(episodes.size) { index ->
                        EpisodeCard(
                            episode = episodes[index],
                            number = index + 1
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun EpisodeCard(
    episode: EpisodeItem,
    number: Int
) {
    val context = LocalContext.current
    var focused by remember { mutableStateOf(false) }

    // The Intent carries no "image" extra, so the player records the episode in watch history with
    // an empty image.
    Card(
        onClick = {
            context.startActivity(
                Intent(context, MoviePlayerActivity::class.java).apply {
                    putExtra("title", episode.title)
                    putExtra("videoUrl", episode.videoUrl)
                    // Every episode is stored in history with this fixed "series" type.
                    putExtra("contentType", "series")
                }
            )
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(82.dp)
            .scale(if (focused) 1.02f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (focused) Color(0xFFFFC107) else Color(0xFF161616),
            contentColor = if (focused) Color.Black else Color.White
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 2.dp else 1.dp,
                    color = if (focused) Color(0xFFFFC107) else Color.White.copy(alpha = 0.10f),
                    shape = RoundedCornerShape(18.dp)
                )
                .padding(horizontal = 22.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // padStart pads to at least two digits: 7 becomes "07", while 12 and 105 stay as they
            // are.
            Text(
                text = number.toString().padStart(2, '0'),
                fontSize = 24.sp
            )

            Spacer(modifier = Modifier.width(22.dp))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = episode.title,
                    fontSize = 22.sp,
                    maxLines = 1
                )
                // Warns on the card before selection; choosing it still opens the player, which
                // then shows its own missing-link message.
                if (episode.videoUrl.isBlank()) {
                    Text(
                        text = "Video link missing",
                        color = Color.Red,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

/**
 * json must be the text of a JSON array; JSONArray throws JSONException for anything else,
 * including an empty string, and nothing here catches it.
 */
fun episodesFromJson(json: String): List<EpisodeItem> {
    val arr = JSONArray(json)
    val result = mutableListOf<EpisodeItem>()

    for (i in 0 until arr.length()) {
        // An element that is not an object is skipped and adds no entry.
        val item = arr.optJSONObject(i) ?: continue
        val title = pickJsonString(
            item,
            "title",
            "name",
            "episodeTitle",
            "label"
        )
        // Uses the same video key list as loadMediaFromJson, so episode and movie objects accept
        // the same URL fields.
        val videoUrl = pickJsonString(
            item,
            "video",
            "videoUrl",
            "url",
            "streamUrl",
            "fileUrl",
            "movieUrl",
            "mp4",
            "mp4Url"
        )

        // A blank title falls back to "Episode" plus the 1-based array position, which counts
        // skipped elements too: in [{"url":"a"}, 5, {"url":"b"}] the third element becomes
        // "Episode 3" but is listed with number 02.
        result.add(
            EpisodeItem(
                title = title.ifBlank { "Episode ${i + 1}" },
                videoUrl = videoUrl
            )
        )
    }

    // The result keeps the array's order and may be shorter than the array.
    return result
}
