/*
 * Checks that SeriesActivity lists the series read from its catalog JSON files and that choosing
 * one starts SeriesDetailsActivity with its data. CatalogRule serves each file at the URL the app
 * requests, and the tests wait for the background load before they assert. One test is signed out
 * and reads the Spanish files. The other signs in a premium user, switches to English and expects
 * the Premium file's series.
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
class SeriesActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val catalog = CatalogRule()

    private val base = "https://streamhub.example/app/data"
    private val episodes = """[{"title":"Piloto","url":"https://streamhub.example/p.mp4"}]"""

    @Test
    fun theSeriesOfALanguageOpenTheirEpisodes() {
        // FirebaseAuth is one instance for the whole process, so a user signed in by another test
        // could still be current; signing out makes this run anonymous.
        FirebaseAuth.getInstance().signOut()
        // CatalogRule.put stores the file under URI.path, which decodes the %20 and %C3%B1
        // escapes. The server looks requests up by their decoded path too, so the URL is given
        // exactly as the app requests it.
        catalog.put("$base/New%20Categories/Series-en-Espa%C3%B1ol.json", """[{"title":"Casa Azul","image":"https://cdn.example/c.jpg","episodes":$episodes}]""")
        catalog.put("$base/New%20Categories/Novelas-en-espanol.json", """{"items":[{"title":"Amor Eterno","episodes":[]}]}""")
        ActivityScenario.launch(SeriesActivity::class.java)
        compose.waitForText("Casa Azul")
        // The count of 2 takes one entry from a bare array and one from an object's "items" array,
        // so the test expects both shapes to be read.
        compose.onNodeWithText("Series (2)").assertExists()

        compose.onNodeWithText("Casa Azul").performClick()
        assertStarted(
            SeriesDetailsActivity::class.java,
            "title" to "Casa Azul",
            "image" to "https://cdn.example/c.jpg"
        ).let {
            // The episodes travel as a JSON string extra, and decoding it back must give the one
            // episode put in the catalog.
            assertEquals("Piloto", episodesFromJson(it.getStringExtra("episodesJson")!!).single().title)
        }
    }

    @Test
    fun aPremiumUserGetsThePremiumSeries() {
        signInNewUser("isPremium" to true)
        catalog.put("$base/Premium/Series-in-english.json", """[{"title":"Harbour","episodes":$episodes}]""")
        // The plain English list is empty, so a count of 1 can only come from the Premium file.
        catalog.put("$base/New%20Categories/series-in-english.json", "[]")
        ActivityScenario.launch(SeriesActivity::class.java)
        compose.onNodeWithText("English").performClick()
        compose.waitForText("Harbour")
        compose.onNodeWithText("Series Premium (1)").assertExists()
    }
}
