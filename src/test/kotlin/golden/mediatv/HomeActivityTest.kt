/*
 * Starts HomeActivity through createAndroidComposeRule and checks its navigation. Each featured
 * card and Profile opens its own screen. A Continue Watching row appears only once the watch
 * history holds an item, and it resumes that item in the movie player with the saved fields.
 */
package golden.mediatv

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class HomeActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<HomeActivity>()

    @Test
    fun featuredCardsAndProfileOpenTheirScreens() {
        // With no history saved yet, the row is not shown.
        compose.onNodeWithText("Continue Watching").assertDoesNotExist()
        mapOf(
            "Live TV" to LiveTvActivity::class.java,
            "Movies" to MoviesActivity::class.java,
            "Series" to SeriesActivity::class.java,
            "GD Kids" to GDKidsActivity::class.java,
            "VIP" to VipActivity::class.java,
            "Profile" to ProfileActivity::class.java
        ).forEach { (card, screen) ->
            compose.onNodeWithText(card).performClick()
            // Each click is checked at once, before the next card is pressed.
            assertStarted(screen)
        }
    }

    @Test
    fun continueWatchingListsTheHistoryAndResumesIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Saved after the screen has started, so the row can only appear if the screen reads the
        // history again when it resumes.
        WatchHistoryManager.saveItem(context, WatchHistory("La Ruta", "https://cdn.example/r.jpg", "movie", "https://streamhub.example/r.mp4"))
        // back from the player: the screen stayed in composition while it was stopped
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)

        compose.onNodeWithText("Continue Watching").assertExists()
        // The click must pass the saved title, link, image and type as extras.
        compose.onNodeWithText("La Ruta").performClick()
        assertStarted(
            MoviePlayerActivity::class.java,
            "title" to "La Ruta",
            "videoUrl" to "https://streamhub.example/r.mp4",
            "image" to "https://cdn.example/r.jpg",
            "contentType" to "movie"
        )
    }
}
