/*
 * Opens the kids screen as a signed-out user and as a premium one. In the premium case both
 * language files are served. A plain item must open the movie player with its link, cover and the
 * kids type, and a series item must open series details with its episodes. Switching to French
 * must show that file's bare array under the Kids category.
 */
package golden.mediatv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class GDKidsActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val catalog = CatalogRule()

    @Test
    fun aUserWhoIsNotPremiumMeetsTheLock() {
        // Signed out means not premium, so the lock message is expected.
        FirebaseAuth.getInstance().signOut()
        ActivityScenario.launch(GDKidsActivity::class.java)
        compose.waitForText("GD Kids is Premium")
    }

    @Test
    fun aPremiumUserBrowsesBothLanguagesAndOpensPosters() {
        // Premium must be in place before launch, since the screen is checked right after it
        // starts.
        signInNewUser("isPremium" to true)
        // The Spanish file is a map of categories; Mar carries episodes, so it becomes a series.
        catalog.put(
            "https://media.example/Kids%20Category/Kids-es.json",
            """{"Aventuras":[{"title":"Zorro","video":"https://streamhub.example/zorro.mp4","cover":"https://cdn.example/z.jpg"},
                {"title":"Mar","episodes":[{"title":"Ola","url":"https://streamhub.example/ola.mp4"}]}]}"""
        )
        // The French file is a bare array, which loadKidsJson files under Kids.
        catalog.put("https://media.example/Kids%20Category/Kids-fr.json", """[{"title":"Petit Ours","url":"https://streamhub.example/ours.mp4"}]""")
        ActivityScenario.launch(GDKidsActivity::class.java)
        // The Spanish categories are shown before any language is chosen.
        compose.waitForText("Aventuras")

        compose.onNodeWithText("Zorro").performClick()
        assertStarted(
            MoviePlayerActivity::class.java,
            "videoUrl" to "https://streamhub.example/zorro.mp4",
            "image" to "https://cdn.example/z.jpg",
            "contentType" to "kids"
        )
        compose.onNodeWithText("Mar").performClick()
        assertStarted(SeriesDetailsActivity::class.java).let {
            // The episodes travel as JSON text in the episodesJson extra and parse back to the
            // single Ola episode.
            assertEquals("Ola", episodesFromJson(it.getStringExtra("episodesJson")!!).single().title)
        }

        compose.onNodeWithText("Français").performClick()
        compose.onNodeWithText("Kids").assertExists()
        compose.onNodeWithText("Petit Ours").assertExists()
    }
}
