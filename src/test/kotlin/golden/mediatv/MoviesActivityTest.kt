/*
 * Opens the movies screen against catalog files served under one base URL. A signed-out user gets
 * the free Spanish file by default. A premium user who picks English gets the Premium folder's
 * file rather than the free one. An entry with a link opens the movie player, an entry with
 * episodes opens series details, and a category whose file fails shows an error naming its URL.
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
class MoviesActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val catalog = CatalogRule()

    private val base = "https://streamhub.example/app/data"

    @Test
    fun freeSpanishMoviesOpenThePlayerOrTheEpisodes() {
        FirebaseAuth.getInstance().signOut()
        // Fields come from the poster, mp4, name and image alternatives. The untitled third entry
        // is dropped, so the header counts 2 of 3.
        catalog.put(
            "$base/New%20Categories/peliculas-es.json",
            """{"movies":[
                {"title":"La Ruta","poster":"https://cdn.example/ruta.jpg","mp4":"https://streamhub.example/ruta.mp4"},
                {"name":"El Valle","image":"https://cdn.example/valle.jpg","episodes":[{"title":"Uno","url":"https://streamhub.example/v1.mp4"}]},
                {"videoUrl":"https://streamhub.example/untitled.mp4"}]}"""
        )
        ActivityScenario.launch(MoviesActivity::class.java)
        // Loading runs asynchronously, so the test waits for the first title before checking the
        // count.
        compose.waitForText("La Ruta")
        compose.onNodeWithText("Movies (2)").assertExists()

        compose.onNodeWithText("La Ruta").performClick()
        assertStarted(
            MoviePlayerActivity::class.java,
            "title" to "La Ruta",
            "videoUrl" to "https://streamhub.example/ruta.mp4",
            "image" to "https://cdn.example/ruta.jpg",
            "contentType" to "movie"
        )

        compose.onNodeWithText("El Valle").performClick()
        // A series passes its title and image as extras, and its episodes as JSON in episodesJson.
        assertStarted(
            SeriesDetailsActivity::class.java,
            "title" to "El Valle",
            "image" to "https://cdn.example/valle.jpg"
        ).let {
            assertEquals(listOf(EpisodeItem("Uno", "https://streamhub.example/v1.mp4")), episodesFromJson(it.getStringExtra("episodesJson")!!))
        }
    }

    @Test
    fun aPremiumUserGetsThePremiumFilesOfTheChosenLanguage() {
        signInNewUser("isPremium" to true)
        // Both folders hold an English file. A count of 1 shows that the premium file with one
        // film was used, not the free one with two.
        catalog.put("$base/Premium/movie-in-english.json", """[{"title":"Night Train","url":"https://streamhub.example/nt.mp4"}]""")
        catalog.put("$base/New%20Categories/movie-in-english.json", """[{"title":"Free Film"},{"title":"Other"}]""")
        ActivityScenario.launch(MoviesActivity::class.java)
        compose.onNodeWithText("English").performClick()
        compose.waitForText("Night Train")
        compose.onNodeWithText("Movies (1)").assertExists()
    }

    @Test
    fun aCategoryThatFailsShowsTheErrorInsteadOfTheGrid() {
        FirebaseAuth.getInstance().signOut()
        // Nothing is put for the Spanish file, so its load is expected to fail with the URL in the
        // error text.
        ActivityScenario.launch(MoviesActivity::class.java)
        compose.waitForText("$base/New%20Categories/peliculas-es.json", substring = true)
    }
}
