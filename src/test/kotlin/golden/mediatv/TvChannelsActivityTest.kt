/*
 * Checks that TvChannelsActivity loads the channel list from the jsonUrl extra and lists only
 * playable entries under its title with their count. Clicking a card starts LivePlayerActivity
 * with the filtered list and the card's position. The second test puts no file at the URL, so the
 * server answers 404 and the screen must report the failure.
 */
package golden.mediatv

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvChannelsActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val catalog = CatalogRule()

    private val url = "https://channels.example/app/data/TV%20Categories/Espanol/es_noticias.json"

    private fun open(): ActivityScenario<TvChannelsActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), TvChannelsActivity::class.java)
            .putExtra("title", "Noticias")
            .putExtra("jsonUrl", url)
    )

    @Test
    fun listsTheChannelsAndACardOpensThePlayer() {
        // The three entries use two name/link shapes (name/stream and title/url/logo). The middle
        // one has no link at all, and the test expects it to be dropped.
        catalog.put(
            url,
            """[{"name":"Uno","stream":"https://streamhub.example/1.m3u8"},{"name":"Sin señal"},
               {"title":"Dos","url":"https://streamhub.example/2.m3u8","logo":"https://cdn.example/2.png"}]"""
        )
        open()
        compose.waitForText("Dos")
        // The header joins the title extra with the count of kept channels: two, not the file's
        // three.
        compose.onNodeWithText("Noticias (2)").assertExists()

        compose.onNodeWithText("Dos").performClick()
        assertStarted(LivePlayerActivity::class.java, "title" to "Noticias").let {
            // Index 1 is Dos's position in the filtered list; in the file it is third, at index 2.
            assertEquals(1, it.getIntExtra("index", -1))
            // The whole filtered list goes to the player as a JSON string, in file order and
            // without the linkless entry.
            assertEquals(listOf("Uno", "Dos"), channelsFromJson(it.getStringExtra("channelsJson")!!).map { channel -> channel.name })
        }
    }

    @Test
    fun aMissingFileShowsWhyItCouldNotLoad() {
        open()
        // The expected error text contains the exact requested URL.
        compose.waitForText("Unable to load: $url")
    }
}
