/*
 * Covers how channel lists are read from files, carried to the player as JSON, and how pickString
 * chooses among keys. Each body is put at its own URL, so the four accepted shapes load
 * independently.
 */
package golden.mediatv

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelJsonTest {
    @get:Rule
    val catalog = CatalogRule()

    @Test
    fun channelFilesComeAsAnArrayOrUnderChannelsItemsOrData() {
        // Uses other key names: nom for the name, m3u8 for the stream and icon for the logo, all
        // expected to map onto the Channel fields.
        val entry = """{"nom":"Canal","m3u8":"https://streamhub.example/c.m3u8","icon":"https://cdn.example/c.png","premium":true}"""
        listOf("[$entry]", """{"channels":[$entry]}""", """{"items":[$entry]}""", """{"data":[$entry]}""").forEachIndexed { i, body ->
            catalog.put("https://channels.example/$i.json", body)
            assertEquals(
                listOf(Channel(name = "Canal", stream = "https://streamhub.example/c.m3u8", logo = "https://cdn.example/c.png", isPremium = true)),
                loadChannelsFromJson("https://channels.example/$i.json")
            )
        }
        // A list under any other key, such as list, yields no channels rather than an error.
        catalog.put("https://channels.example/other.json", """{"list":[$entry]}""")
        assertEquals(emptyList<Channel>(), loadChannelsFromJson("https://channels.example/other.json"))
        // Truncated JSON is not swallowed: the JSONException reaches the caller.
        catalog.put("https://channels.example/broken.json", "[{\"name\":")
        assertThrows(JSONException::class.java) { loadChannelsFromJson("https://channels.example/broken.json") }
    }

    @Test
    fun channelsSurviveTheTripToThePlayer() {
        // The two channels set their link and logo through different fields, so the round trip is
        // compared through realUrl and realLogo rather than field by field.
        val sent = listOf(
            Channel(name = "A", streamUrl = "https://streamhub.example/a.m3u8", image = "https://cdn.example/a.png"),
            Channel(name = "B", url = "https://streamhub.example/b.m3u8", isPremium = true)
        )
        val received = channelsFromJson(channelsToJson(sent))
        assertEquals(sent.map { it.name to it.realUrl() }, received.map { it.name to it.realUrl() })
        assertEquals(sent.map { it.realLogo() to it.isPremium }, received.map { it.realLogo() to it.isPremium })
    }

    @Test
    fun pickStringTakesTheFirstKeyWithText() {
        // A blank value is skipped: name holds only spaces, so title wins and is trimmed, and nom
        // is never reached.
        val obj = JSONObject("""{"name":"  ","title":" Canal ","nom":"Autre"}""")
        assertEquals("Canal", pickString(obj, "name", "title", "nom"))
        // When none of the keys is present, the result is an empty string.
        assertEquals("", pickString(obj, "logo", "image"))
    }
}
