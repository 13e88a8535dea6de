package golden.mediatv

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import catalog.CatalogServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Serves a fresh folder as the catalog hosts for one test; put() writes a file under its URL. */
class CatalogRule : ExternalResource() {
    private val folder = Files.createTempDirectory("catalog").toFile()
    private lateinit var server: CatalogServer

    override fun before() {
        server = CatalogServer(folder, File(System.getProperty("test.tls.keystore")))
    }

    override fun after() {
        server.close()
        folder.deleteRecursively()
        // A load that ended just as the test did leaves Compose's snapshot dispatch queued on the main
        // looper; Robolectric would drop it, and Compose would never be idle again in later tests.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun put(url: String, body: String) = put(url, body.toByteArray())

    fun put(url: String, body: ByteArray) {
        val uri = URI(url)
        File(folder, uri.host + uri.path).apply { parentFile.mkdirs() }.writeBytes(body)
    }
}

/** Waits for a text that appears once a background load has finished. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Asserts that the app last asked to start [screen], with these string extras; returns that intent. */
fun assertStarted(screen: Class<*>, vararg extras: Pair<String, String>): Intent =
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.also { intent ->
        assertEquals(screen.name, intent.component!!.className)
        extras.forEach { (key, value) -> assertEquals(key, value, intent.getStringExtra(key)) }
    }

/** Signs a new account in through the Firebase stand-in; fields are written to its users/{uid}. */
fun signInNewUser(vararg fields: Pair<String, Any>): FirebaseUser {
    val user = FirebaseAuth.getInstance()
        .createUserWithEmailAndPassword("${UUID.randomUUID()}@mail.example", "secret").result.user!!
    if (fields.isNotEmpty()) {
        FirebaseFirestore.getInstance().collection("users").document(user.uid).set(mapOf(*fields), SetOptions.merge())
    }
    return user
}

/** The ExoPlayer that a player screen shows in its PlayerView. */
fun playerOf(activity: Activity): ExoPlayer {
    fun find(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    return find(activity.window.decorView)!!.player as ExoPlayer
}
