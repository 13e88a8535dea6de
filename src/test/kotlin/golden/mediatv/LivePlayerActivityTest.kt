/*
 * Runs the live player with a channel list passed as JSON in the intent, and reads the chosen
 * stream back from the activity's ExoPlayer. Each stream URL serves the same short silent WAV, so
 * any channel can load. The remote is simulated by key presses on the first focusable node. Right
 * and left step through the list and hold at its ends, centre toggles play and pause, and a
 * channel with no stream is passed over. Closing the scenario is expected to release the player.
 */
package golden.mediatv

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LivePlayerActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val catalog = CatalogRule()

    /**
     * Three channels, Uno, Dos and Tres, each with its own stream URL under one base.
     */
    private val channels = listOf("Uno", "Dos", "Tres").map { Channel(name = it, stream = "https://streamhub.example/live/$it.wav") }

    @Test
    fun playsTheChosenChannelAndFollowsTheRemote() {
        // Every stream gets the same silent body, so whichever channel the remote lands on can
        // load.
        channels.forEach { catalog.put(it.stream, silentWav()) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), LivePlayerActivity::class.java)
            .putExtra("index", 1)
            .putExtra("title", "Noticias")
            .putExtra("channelsJson", channelsToJson(channels))
        // index 1 starts on Dos, the middle channel, so both directions can be tried.
        val scenario = ActivityScenario.launch<LivePlayerActivity>(intent)
        lateinit var player: ExoPlayer
        scenario.onActivity { player = playerOf(it) }
        // Reads the URI of the current media item, so a check sees which channel is loaded, not
        // whether it is playing.
        fun playing() = player.currentMediaItem!!.localConfiguration!!.uri.toString()
        compose.waitForIdle()
        assertEquals(channels[1].stream, playing())
        // the overlay's header and the channel's card
        compose.onAllNodesWithText("Dos", useUnmergedTree = true).assertCountEquals(2)

        // The first node that can hold focus stands for the screen; key input goes to it after
        // requestFocus.
        val screen = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Focused))[0]
        screen.requestFocus()
        screen.performKeyInput { pressKey(Key.DirectionRight) }
        assertEquals(channels[2].stream, playing())
        screen.performKeyInput { pressKey(Key.DirectionRight) }
        // A second right press on the last channel must stay on Tres rather than wrap around.
        assertEquals(channels[2].stream, playing())
        screen.performKeyInput { repeat(3) { pressKey(Key.DirectionLeft) } }
        // Three left presses from Tres stop at Uno: two moves, then the start of the list holds.
        assertEquals(channels[0].stream, playing())

        // Waits at most 250 rounds of 20 ms real time plus 10 ms of main-looper time, about 5 s
        // real in all, for the ready state; once ready, the remaining rounds do nothing.
        repeat(250) {
            if (player.playbackState != Player.STATE_READY) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
        }
        // Ready with play requested means playing, so centre can be seen to pause and then resume.
        assertTrue(player.isPlaying)
        screen.performKeyInput { pressKey(Key.DirectionCenter) }
        assertFalse(player.isPlaying)
        screen.performKeyInput { pressKey(Key.DirectionCenter) }
        assertTrue(player.isPlaying)

        // Touching a card picks a channel directly, here Tres at index 2.
        compose.onNodeWithText("Tres").performClick()
        assertEquals(channels[2].stream, playing())

        scenario.close()
        assertTrue(player.isReleased)
    }

    @Test
    fun theRemoteStepsPastAChannelWithNoStream() {
        // The middle channel has only a name and no stream.
        val list = listOf(channels[0], Channel(name = "Sin señal"), channels[2])
        val intent = Intent(ApplicationProvider.getApplicationContext(), LivePlayerActivity::class.java)
            .putExtra("channelsJson", channelsToJson(list))
        val scenario = ActivityScenario.launch<LivePlayerActivity>(intent)
        lateinit var player: ExoPlayer
        scenario.onActivity { player = playerOf(it) }
        fun playing() = player.currentMediaItem!!.localConfiguration!!.uri.toString()
        compose.waitForIdle()

        val screen = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Focused))[0]
        screen.requestFocus()
        // With no index extra, the first right press is expected to settle on Uno.
        screen.performKeyInput { pressKey(Key.DirectionRight) }
        assertEquals(channels[0].stream, playing())
        // The stream-less Sin señal is passed over, landing on Tres.
        screen.performKeyInput { pressKey(Key.DirectionRight) }
        assertEquals(channels[2].stream, playing())
        // From Tres, the first left press skips the empty channel to Uno and the second holds at
        // the start.
        screen.performKeyInput { repeat(2) { pressKey(Key.DirectionLeft) } }
        assertEquals(channels[0].stream, playing())
        scenario.close()
    }

    /**
     * Two seconds of 8 kHz A-law silence. No decoder here takes A-law, so the player gets ready with no
     * renderer and keeps time by the device clock alone, which moves only when the test says so.
     */
    private fun silentWav(): ByteArray = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + 16000).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(6).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
        .put("data".toByteArray()).putInt(16000).put(ByteArray(16000) { 0xD5.toByte() }).array()
}
