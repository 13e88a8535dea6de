/*
 * Plays live TV channels full-screen on a D-pad device. The activity reads a title, a start index
 * and a JSON channel list from its intent, then builds one ExoPlayer that it owns until onDestroy
 * and passes to LivePlayerScreen. The screen keeps three pieces of state: the playing index, the
 * highlighted index and whether the overlay shows. Every channel change, from an arrow key or a
 * clicked card, goes through playChannel, which updates that state before loading the new stream.
 * PlayerOverlay and PlayerChannelCard only draw that state and report clicks back through
 * onSelect.
 */
package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import org.json.JSONArray

/**
 * Hosts the player screen and owns the ExoPlayer's lifetime; the composables only borrow it.
 */
class LivePlayerActivity : ComponentActivity() {

    /**
     * Nullable so onDestroy can release it and drop the reference; the screen's code checks for
     * null before using it.
     */
    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to "Live TV" when the launching intent carries no title.
        title = intent.getStringExtra("title") ?: "Live TV"
        // Can be out of range; LivePlayerScreen clamps it into the channel list.
        val index = intent.getIntExtra("index", 0)
        // A missing extra becomes "[]", which parses to an empty list, so the screen then shows
        // only black video and no overlay.
        val channels = channelsFromJson(intent.getStringExtra("channelsJson") ?: "[]")

        // LivePlayerScreen sets the channel's stream on this player.
        player = ExoPlayer.Builder(this).build()

        // The player is built before setContent, so the first composition already receives a
        // non-null player.
        setContent {
            LivePlayerScreen(
                player = player,
                channels = channels,
                initialIndex = index,
                onUrlChanged = {}
            )
        }
    }

    /**
     * Releasing frees the decoder and network resources; setting the field to null means later
     * code sees no player rather than a released one.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}

/**
 * Full-screen video with a key-driven channel switcher; channel changes go through playChannel
 * with the three state holders declared below.
 */
@Composable
fun LivePlayerScreen(
    player: ExoPlayer?,
    channels: List<Channel>,
    initialIndex: Int,
    onUrlChanged: (String) -> Unit
) {
    // The upper bound is clamped at 0 so the range stays valid for an empty list, where lastIndex
    // is -1. With 5 channels and initialIndex 7, this gives 4.
    val currentIndex = remember { mutableStateOf(initialIndex.coerceIn(0, channels.lastIndex.coerceAtLeast(0))) }
    // Highlighted card; it can run ahead of currentIndex when a channel with a blank URL is
    // selected.
    val selectedIndex = remember { mutableStateOf(currentIndex.value) }
    val showControls = remember { mutableStateOf(true) }

    // Keyed on Unit, so it runs once on first composition and starts the initial channel.
    LaunchedEffect(Unit) {
        if (channels.isNotEmpty()) {
            playChannel(player, channels, onUrlChanged, currentIndex, selectedIndex, showControls, currentIndex.value)
        }
    }

    // A change to any key cancels the pending delay and starts a new 5-second timer. Setting
    // showControls to true while it is already true is not a change, so an OK press on a visible
    // overlay does not extend it.
    LaunchedEffect(showControls.value, currentIndex.value, selectedIndex.value) {
        if (showControls.value) {
            delay(5000)
            showControls.value = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusable()
            .onKeyEvent { event ->
                // D-pad: left/right switch channel, OK toggles playback
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Any key-down, even one that is not handled below, reveals the overlay.
                showControls.value = true
                when (event.key) {
                    // Steps from selectedIndex, not currentIndex, so repeated presses can move
                    // past channels with a blank URL. At index 0, -1 is clamped back to 0, so
                    // there is no wrap-around.
                    Key.DirectionLeft -> {
                        playChannel(
                            player, channels, onUrlChanged, currentIndex, selectedIndex, showControls,
                            selectedIndex.value - 1
                        )
                        true
                    }
                    Key.DirectionRight -> {
                        playChannel(
                            player, channels, onUrlChanged, currentIndex, selectedIndex, showControls,
                            selectedIndex.value + 1
                        )
                        true
                    }
                    // Returning false for other keys, including Back, leaves them to the activity.
                    Key.DirectionCenter, Key.Enter -> {
                        player?.let { if (it.isPlaying) it.pause() else it.play() }
                        true
                    }
                    else -> false
                }
            }
    ) {
        // The factory runs once to create the PlayerView; update rebinds the player on later
        // recompositions. The built-in controller is off because the overlay and key handler
        // replace it.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    this.player = player
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { it.player = player }
        )

        // currentIndex is always within range here, because both the initial clamp and playChannel
        // coerce it.
        if (showControls.value && channels.isNotEmpty()) {
            val current = channels[currentIndex.value]
            PlayerOverlay(
                channel = current,
                channels = channels,
                currentIndex = currentIndex.value,
                selectedIndex = selectedIndex.value,
                onSelect = { index ->
                    selectedIndex.value = index
                    playChannel(
                        player = player,
                        channels = channels,
                        onUrlChanged = onUrlChanged,
                        currentIndex = currentIndex,
                        selectedIndex = selectedIndex,
                        showControls = showControls,
                        index = index
                    )
                }
            )
        }
    }
}

/**
 * Shared path for every channel switch. It clamps the index, moves the selection, and only for a
 * non-blank URL makes that channel current and restarts the player with its stream.
 */
private fun playChannel(
    player: ExoPlayer?,
    channels: List<Channel>,
    onUrlChanged: (String) -> Unit,
    currentIndex: androidx.compose.runtime.MutableState<Int>,
    selectedIndex: androidx.compose.runtime.MutableState<Int>,
    showControls: androidx.compose.runtime.MutableState<Boolean>,
    index: Int
) {
    // With no player or no channels, no state changes at all.
    if (player == null || channels.isEmpty()) return
    // Clamps the index; for example, index 9 with 5 channels plays channel 4.
    val safeIndex = index.coerceIn(0, channels.lastIndex)
    val url = channels[safeIndex].realUrl()
    // A blank URL moves only the selection, so the next key press steps past it while the current
    // channel keeps playing.
    selectedIndex.value = safeIndex
    if (url.isBlank()) return

    // The current index and the overlay update before the player is touched, so the overlay shows
    // the new channel while the stream loads.
    currentIndex.value = safeIndex
    showControls.value = true

    // The callback receives the URL before the player is reset.
    onUrlChanged(url)
    player.apply {
        // Halts and clears the previous stream before the new item is set and prepared;
        // playWhenReady starts playback as soon as buffering allows.
        stop()
        clearMediaItems()
        setMediaItem(MediaItem.fromUri(url))
        prepare()
        playWhenReady = true
    }
}

/**
 * Bottom overlay with the current channel name and a scrollable row of all channels; it draws its
 * state and reports card clicks through onSelect.
 */
@Composable
fun PlayerOverlay(
    channel: Channel,
    channels: List<Channel>,
    currentIndex: Int,
    selectedIndex: Int,
    onSelect: (Int) -> Unit
) {
    // The overlay leaves composition when it hides, so this scroll state is created again each
    // time it reappears.
    val listState = rememberLazyListState()

    // Runs on each selection change and also when the overlay appears, scrolling the row so the
    // selected card is visible.
    LaunchedEffect(selectedIndex) {
        listState.animateScrollToItem(selectedIndex)
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The gradient fades from clear to black so the text stays readable over the video.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.85f),
                            Color.Black
                        )
                    )
                )
                .padding(28.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "● LIVE",
                    color = Color.Red,
                    fontSize = 18.sp
                )
                Spacer(Modifier.width(18.dp))
                Text(
                    text = channel.name,
                    color = Color.White,
                    fontSize = 26.sp,
                    maxLines = 1
                )
            }

            Spacer(Modifier.height(18.dp))

            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Indices match positions in channels, so comparing them with currentIndex and
                // selectedIndex marks the playing and highlighted cards.
                itemsIndexed(channels) { index, item ->
                    PlayerChannelCard(
                        channel = item,
                        isCurrent = index == currentIndex,
                        isSelected = index == selectedIndex,
                        onClick = { onSelect(index) }
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            Text(
                text = "← / → change channel  •  OK play/pause  •  Back exit",
                color = Color.White.copy(alpha = 0.45f),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * One channel tile. Its focus state is local and drives the scale and border, while isCurrent and
 * isSelected come from the screen's state.
 */
@Composable
fun PlayerChannelCard(
    channel: Channel,
    isCurrent: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Updated by onFocusChanged below; enlarges the card by 8% while it has focus.
    var focused by remember { mutableStateOf(false) }

    Card(
        onClick = onClick,
        modifier = Modifier
            .width(150.dp)
            .height(88.dp)
            .focusable()
            .scale(if (focused) 1.08f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF111111),
            contentColor = Color.White
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused || isSelected) 3.dp else 1.dp,
                    color = when {
                        focused -> Color(0xFFFFC107)
                        isSelected -> Color(0xFFFFC107)
                        isCurrent -> Color.White.copy(alpha = 0.45f)
                        else -> Color.White.copy(alpha = 0.10f)
                    },
                    shape = RoundedCornerShape(20.dp)
                )
        ) {
            // The image is drawn only for a non-blank logo; otherwise the dark card colour shows
            // through.
            if (channel.realLogo().isNotBlank()) {
                AsyncImage(
                    model = channel.realLogo(),
                    contentDescription = channel.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // Darkens the lower part of the tile so the name at the bottom stays legible over any
            // logo.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.35f),
                                Color.Black.copy(alpha = 0.92f)
                            )
                        )
                    )
            )

            Text(
                text = channel.name,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 2
            )

            // Only the playing channel gets this corner label.
            if (isCurrent) {
                Text(
                    text = "EN COURS",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp),
                    color = Color(0xFFFFC107),
                    fontSize = 10.sp
                )
            }
        }
    }
}

/**
 * Builds the channel list from a JSON array string. Entries that are not objects are skipped,
 * missing fields get defaults, and malformed JSON makes the JSONArray constructor throw a
 * JSONException.
 */
fun channelsFromJson(json: String): List<Channel> {
    val arr = JSONArray(json)
    return buildList {
        for (i in 0 until arr.length()) {
            // optJSONObject returns null for non-object entries such as numbers or strings, so
            // they are dropped.
            val o = arr.optJSONObject(i) ?: continue
            // The URL prefers "stream" and falls back to "url" when "stream" is absent or blank;
            // if both are blank, playChannel only moves the selection onto that channel.
            add(
                Channel(
                    name = o.optString("name", ""),
                    url = o.optString("stream").ifBlank { o.optString("url") },
                    logo = o.optString("logo", ""),
                    isPremium = o.optBoolean("isPremium", false)
                )
            )
        }
    }
}
