/*
 * Checks the rules behind the catalog: who counts as premium or may download, the JSON shapes a
 * media, kids or episode file may take, and which URL a category hands out. A file body is put for
 * a URL through CatalogRule, and the loader is then called on that same URL. Profile flags are set
 * through the field pairs passed to signInNewUser.
 */
package golden.mediatv

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    @get:Rule
    val catalog = CatalogRule()

    /**
     * Only freeUrl is ever loaded here, because load passes false for premium.
     */
    private val category = MediaCategory("es", "Películas", "https://streamhub.example/free.json", "https://streamhub.example/premium.json", "movie")

    private fun load(body: String): List<MediaItem> {
        catalog.put(category.freeUrl, body)
        return loadMediaFromJson(category, false)
    }

    @Test
    fun premiumNeedsTheFlagAndAnExpiryStillAhead() = runBlocking {
        FirebaseAuth.getInstance().signOut()
        // A signed-out user is never premium.
        assertFalse(UserAccessService.isPremium())
        signInNewUser()
        // A user with no isPremium field is not premium.
        assertFalse(UserAccessService.isPremium())
        signInNewUser("isPremium" to false)
        assertFalse(UserAccessService.isPremium())
        // An expiry one minute in the past cancels the flag; one minute ahead, on the next line,
        // keeps it.
        signInNewUser("isPremium" to true, "premiumExpiresAt" to Timestamp(Date(System.currentTimeMillis() - 60_000)))
        assertFalse(UserAccessService.isPremium())
        signInNewUser("isPremium" to true, "premiumExpiresAt" to Timestamp(Date(System.currentTimeMillis() + 60_000)))
        assertTrue(UserAccessService.isPremium())
        // A premium flag with no expiry at all counts as premium.
        signInNewUser("isPremium" to true)
        assertTrue(UserAccessService.isPremium())
    }

    @Test
    fun downloadsNeedTheirOwnFlag() = runBlocking {
        signInNewUser("isPremium" to true)
        // Premium alone does not grant downloads; only canDownload does.
        assertFalse(UserAccessService.canDownload())
        signInNewUser("canDownload" to true)
        assertTrue(UserAccessService.canDownload())
    }

    @Test
    fun mediaFilesComeInSeveralShapes() {
        val movie = """{"title":"Uno","url":"https://streamhub.example/1.mp4"}"""
        // The expected item repeats the title in a second field and takes the type movie from the
        // category.
        val expected = listOf(MediaItem("Uno", "", "https://streamhub.example/1.mp4", "Uno", "movie", ""))
        // The list may be the whole file, or sit under items, movies, data, results or peliculas;
        // other keys next to it, such as count, are ignored.
        listOf("[$movie]", """{"items":[$movie]}""", """{"movies":[$movie]}""", """{"data":[$movie]}""",
            """{"results":[$movie]}""", """{"peliculas":[$movie],"count":1}""").forEach { assertEquals(it, expected, load(it)) }

        // An entry survives only with a non-blank title or name, even if it has a url: of three
        // entries only A/B is kept.
        assertEquals(listOf("A/B"), load("""[{"name":"A/B"},{"url":"https://streamhub.example/x.mp4"},{"title":"  "}]""").map { it.title })
        // contentId replaces / with _, so A/B becomes A_B.
        assertEquals("A_B", load("""[{"name":"A/B"}]""").single().contentId)

        // A single object is read as one item; its episodes array is kept as raw JSON text in
        // episodesJson.
        val series = load("""{"title":"Serie","type":"series","episodes":[{"title":"Ep"}]}""").single()
        assertEquals("series" to """[{"title":"Ep"}]""", series.type to series.episodesJson)
        // An episodes key alone makes the type series, even when it is not an array; episodesJson
        // is then empty.
        val noList = load("""[{"title":"Serie","episodes":"soon"}]""").single()
        assertEquals("series" to "", noList.type to noList.episodesJson)
    }

    @Test
    fun kidsFilesComeAsCategoriesASeriesOrAList() {
        val url = "https://media.example/Kids%20Category/Kids-es.json"
        // Keys name categories holding item arrays. The non-object entry 3 and the non-array value
        // version are dropped, an empty array stays as an empty category, and items take the type
        // kids.
        catalog.put(url, """{"Cuentos":[{"title":"Oso","video":"https://streamhub.example/oso.mp4"},3],"Vacía":[],"version":2}""")
        assertEquals(mapOf("Cuentos" to listOf(MediaItem("Oso", "", "https://streamhub.example/oso.mp4", "Oso", "kids", "")), "Vacía" to emptyList()), loadKidsJson(url))
        // An object with episodes becomes one series under the Series key, and other keys such as
        // extras are not read as categories.
        catalog.put(url, """{"title":"Mar","episodes":[{"title":"Ola"}],"extras":[{"title":"Otro"}]}""")
        assertEquals(listOf("Mar" to "series"), loadKidsJson(url).getValue("Series").map { it.title to it.type })
        // A bare array goes under Kids, and each item keeps its own type.
        catalog.put(url, """[{"name":"Luna","type":"series"}]""")
        assertEquals(listOf("Luna" to "series"), loadKidsJson(url).getValue("Kids").map { it.title to it.type })
        // A body that is not JSON gives an empty map rather than an error.
        catalog.put(url, "none")
        assertEquals(emptyMap<String, List<MediaItem>>(), loadKidsJson(url))
    }

    @Test
    fun untitledEpisodesAreNumberedByTheirPlaceInTheFile() {
        // Untitled episodes are numbered by array position, and skipped entries still count: the
        // number 5 at index 1 is dropped, yet {} at index 3 becomes Episode 4. Titles may also
        // come from episodeTitle, and links from mp4Url.
        val episodes = episodesFromJson("""[{"url":"https://streamhub.example/1.mp4"},5,{"episodeTitle":"Final","mp4Url":"https://streamhub.example/3.mp4"},{}]""")
        assertEquals(
            listOf(EpisodeItem("Episode 1", "https://streamhub.example/1.mp4"), EpisodeItem("Final", "https://streamhub.example/3.mp4"), EpisodeItem("Episode 4", "")),
            episodes
        )
    }

    @Test
    fun aCategoryGivesItsPremiumFileOnlyToPremiumUsers() {
        // url(premium) picks between the category's two files.
        assertEquals(category.premiumUrl, category.url(true))
        assertEquals(category.freeUrl, category.url(false))
    }
}
