/*
 * Opens SeriesDetailsActivity directly with an intent carrying a title and an episodesJson extra.
 * It checks the episode count, the empty case, and that picking an episode starts
 * MoviePlayerActivity with that episode's data.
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

@RunWith(AndroidJUnit4::class)
class SeriesDetailsActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun open(episodesJson: String) = ActivityScenario.launch<SeriesDetailsActivity>(
        Intent(ApplicationProvider.getApplicationContext(), SeriesDetailsActivity::class.java)
            .putExtra("title", "Casa Azul")
            .putExtra("episodesJson", episodesJson)
    )

    @Test
    fun listsTheEpisodesAndAnEpisodeOpensThePlayer() {
        // The second entry has no title and gives its link as videoUrl rather than url. The test
        // expects it to be labelled by position as "Episode 2" and to play that videoUrl.
        open("""[{"title":"Piloto","url":"https://streamhub.example/p.mp4"},{"videoUrl":"https://streamhub.example/2.mp4"}]""")
        compose.onNodeWithText("2 episodes").assertExists()

        compose.onNodeWithText("Episode 2").performClick()
        assertStarted(
            MoviePlayerActivity::class.java,
            "title" to "Episode 2",
            "videoUrl" to "https://streamhub.example/2.mp4",
            "contentType" to "series"
        )
    }

    @Test
    fun noEpisodesSaysSo() {
        // An empty array must give the empty-state text, not an empty list.
        open("[]")
        compose.onNodeWithText("No episodes found").assertExists()
    }
}
