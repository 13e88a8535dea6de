/*
 * Checks that the live TV screen offers a row for each of es, fr and en, and that a category card
 * opens the channel list with its title and JSON file URL.
 */
package golden.mediatv

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveTvActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<LiveTvActivity>()

    @Test
    fun oneRowPerLanguageAndACardOpensItsChannels() {
        // Rows may lie off screen, so the first scrollable node is scrolled to each language label
        // before checking it.
        listOf("es", "fr", "en").forEach { language ->
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(language))
            compose.onNodeWithText(language).assertExists()
        }

        // Sports must open the English sports file, with the spaces in the folder name encoded as
        // %20.
        compose.onNodeWithText("Sports").performClick()
        assertStarted(
            TvChannelsActivity::class.java,
            "title" to "Sports",
            "jsonUrl" to "https://channels.example/app/data/TV%20Categories/English/en_sports.json"
        )
    }
}
