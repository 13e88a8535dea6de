/*
 * Launches the movie player with the extras other screens send. It must play the given link,
 * record it in the watch history, stop wanting to play when stopped, and release its player when
 * closed. Also checks a blank link, and how the history orders and merges entries.
 */
package golden.mediatv

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MoviePlayerActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Every launch sends the same title, image and type; only the link varies.
     */
    private fun open(videoUrl: String) = ActivityScenario.launch<MoviePlayerActivity>(
        Intent(context, MoviePlayerActivity::class.java)
            .putExtra("title", "La Ruta")
            .putExtra("videoUrl", videoUrl)
            .putExtra("image", "https://cdn.example/ruta.jpg")
            .putExtra("contentType", "movie")
    )

    @Test
    fun playsTheLinkAndRemembersIt() {
        val scenario = open("https://streamhub.example/ruta.mp4")
        // The entry must be there right after launch, at the front of the history.
        assertEquals(
            WatchHistory("La Ruta", "https://cdn.example/ruta.jpg", "movie", "https://streamhub.example/ruta.mp4"),
            WatchHistoryManager.getHistory(context).first()
        )
        lateinit var player: ExoPlayer
        scenario.onActivity { player = playerOf(it) }
        assertEquals("https://streamhub.example/ruta.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Moving to CREATED stops the activity; the player must stop wanting to play but is not
        // released until close.
        scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(player.playWhenReady)
        scenario.close()
        assertTrue(player.isReleased)
    }

    @Test
    fun aBlankLinkSaysTheVideoIsMissing() {
        // A link of only a space counts as blank.
        open(" ")
        compose.onNodeWithText("Video link missing", substring = true).assertExists()
    }

    @Test
    fun historyKeepsOneEntryPerVideoNewestFirst() {
        val a = WatchHistory("A", "", "movie", "https://streamhub.example/a.mp4")
        val b = WatchHistory("B", "", "series", "https://streamhub.example/b.mp4")
        // Saving a again under a new title replaces the first entry for that link and moves it to
        // the front: a, b, then a again gives [A again, B].
        listOf(a, b, a.copy(title = "A again")).forEach { WatchHistoryManager.saveItem(context, it) }
        assertEquals(listOf(a.copy(title = "A again"), b), WatchHistoryManager.getHistory(context).take(2))
        // Only one entry per link may remain, so the older A entry must be gone.
        assertEquals(1, WatchHistoryManager.getHistory(context).count { it.videoUrl == a.videoUrl })
    }
}
