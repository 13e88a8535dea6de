/*
 * Plays one video full screen from a URL passed in the launching Intent under the keys "title",
 * "videoUrl", "image" and "contentType", which the movie grid and the episode list set. onCreate
 * either shows an error text and stops, or records the item in watch history, builds and starts an
 * ExoPlayer kept in the player field, and hosts a PlayerView bound to it. onStop pauses that same
 * player and onDestroy releases it, so the field is the state shared across the lifecycle.
 */
package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

class MoviePlayerActivity : ComponentActivity() {

    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the display awake while this window is shown, so the screen timeout does not
        // interrupt a long video.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val title = intent.getStringExtra("title") ?: "Video"
        val videoUrl = intent.getStringExtra("videoUrl") ?: ""
        val image = intent.getStringExtra("image") ?: ""
        val type = intent.getStringExtra("contentType") ?: "movie"

        // A blank URL returns before history is saved or a player is built, so player stays null
        // and the safe calls in onStop and onDestroy do nothing.
        if (videoUrl.isBlank()) {
            setContent {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "Video link missing\n$title",
                        color = Color.Red,
                        fontSize = 24.sp
                    )
                }
            }
            return
        }

        // History is written on every onCreate that has a usable URL, before playback has started.
        WatchHistoryManager.saveItem(
            context = this,
            item = WatchHistory(
                title = title,
                image = image,
                type = type,
                videoUrl = videoUrl
            )
        )

        // prepare starts loading, and playWhenReady begins playback once enough is buffered, with
        // no user action needed.
        player = ExoPlayer.Builder(this).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = true
        }

        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.TopStart
            ) {
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        PlayerView(context).apply {
                            // The activity's player is attached in the update block below
                            player = player
                            useController = true
                            // ZOOM fills the whole view and crops the edges of a video whose
                            // aspect ratio differs from the screen's.
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            layoutParams = android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                    },
                    update = { view ->
                        view.player = player
                    }
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the field after release keeps any later call from reaching a released player.
        player?.release()
        player = null
    }
}
