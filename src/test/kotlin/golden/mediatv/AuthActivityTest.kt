/*
 * Drives the sign-in screen that the launcher intent opens, and the AuthService calls behind it,
 * against the Firebase Auth and Firestore instances of the test process. Each test gets a fresh
 * random e-mail, so an account made in one test never clashes with another's. launch signs out
 * first so the screen starts with nobody signed in, and close shuts that screen after every test.
 * UI tests fill both fields by their labels and press a button by its text. They then expect
 * either an error text on screen, or the auth screen finishing with HomeActivity started.
 */
package golden.mediatv

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class AuthActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val auth = FirebaseAuth.getInstance()
    /**
     * JUnit builds a new instance for each test method, so each test gets its own unused address
     * until it creates an account with it.
     */
    private val email = "${UUID.randomUUID()}@mail.example"

    /**
     * Kept so close() can shut whatever screen launch opened; it stays null when a test never
     * launches one.
     */
    private var scenario: ActivityScenario<AuthActivity>? = null

    /** Starts the app as the launcher does, with nobody signed in. */
    private fun launch(): AuthActivity {
        // Signing out first stops a user left signed in by an earlier step from sending the screen
        // straight home, as aSignedInUserGoesStraightHome shows.
        auth.signOut()
        val context = ApplicationProvider.getApplicationContext<Context>()
        lateinit var activity: AuthActivity
        // onActivity runs its block on the main thread before returning, so activity is already
        // set when launch returns it.
        scenario = ActivityScenario.launch<AuthActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
            .onActivity { activity = it }
        return activity
    }

    // A screen left open with a focused text field keeps Compose busy (its cursor blinks) in later tests.
    @After
    fun close() {
        scenario?.close()
    }

    private fun submit(button: String, password: String) {
        // performTextReplacement overwrites what a field holds, so a second submit after a refused
        // password enters the new one instead of appending to the old text.
        compose.onNodeWithText("Email").performTextReplacement(email)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNodeWithText(button).performClick()
    }

    private fun opensHome(activity: AuthActivity) {
        // Success is seen as the auth screen finishing; waitUntil fails the test if that has not
        // happened within 5 seconds.
        compose.waitUntil(5_000) { activity.isFinishing }
        assertStarted(HomeActivity::class.java)
    }

    @Test
    fun startsOnTheSignInScreen() {
        launch()
        compose.onNodeWithText("Sign in to continue").assertExists()
    }

    @Test
    fun anAccountSignsInAndAWrongPasswordIsRefused() {
        // Made before launch, whose sign-out then leaves the account existing with nobody signed
        // in.
        auth.createUserWithEmailAndPassword(email, "secret")
        val activity = launch()
        submit("Sign In", "wrong")
        compose.waitForText("The password is wrong.")
        // A refused password keeps the user on this screen.
        assertFalse(activity.isFinishing)

        submit("Sign In", "secret")
        opensHome(activity)
    }

    @Test
    fun creatingAnAccountWritesItsProfileAndOpensHome() {
        val activity = launch()
        // The same screen switches to the create form, whose heading reads Create your account.
        compose.onNodeWithText("Create account").performClick()
        compose.onNodeWithText("Create your account").assertExists()
        submit("Create Account", "secret")
        opensHome(activity)

        val profile = FirebaseFirestore.getInstance().collection("users").document(auth.currentUser!!.uid).get().result
        assertEquals(auth.currentUser!!.uid, profile.getString("uid"))
        assertEquals(email, profile.getString("email"))
        assertEquals(email.lowercase(), profile.getString("emailLower"))
        assertEquals(email.substringBefore("@"), profile.getString("displayName"))
        assertEquals("android_tv", profile.getString("platform"))
        assertNotNull(profile.getTimestamp("updatedAt"))
    }

    @Test
    fun aTakenEmailIsRefused() {
        auth.createUserWithEmailAndPassword(email, "secret")
        launch()
        compose.onNodeWithText("Create account").performClick()
        // A different password shows that the refusal is about the e-mail, not the password.
        submit("Create Account", "other")
        compose.waitForText("An account with this e-mail already exists.")
    }

    @Test
    fun aSignedInUserGoesStraightHome() {
        signInNewUser()
        // Built straight through create() with a user already signed in, so the screen is expected
        // to finish and start home during onCreate.
        val activity = Robolectric.buildActivity(AuthActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        assertStarted(HomeActivity::class.java)
    }

    @Test
    fun signInAndCreateAccountAnswerSuccessOrTheReason() = runBlocking {
        auth.signOut()
        // The padded e-mail and password are expected to be trimmed, since the plain values then
        // find the same account and sign in.
        assertEquals("SUCCESS", AuthService.createAccount(" $email ", " secret "))
        assertEquals("An account with this e-mail already exists.", AuthService.createAccount(email, "secret"))
        AuthService.signOut()
        assertNull(AuthService.currentUser())
        assertEquals("SUCCESS", AuthService.signIn(email, "secret"))
        // The password check is case-sensitive: Secret is refused where secret works.
        assertEquals("The password is wrong.", AuthService.signIn(email, "Secret"))
        assertEquals("No account uses this e-mail.", AuthService.signIn("nobody@mail.example", "secret"))
        // An empty field gets its own message, distinct from the wrong-password one.
        assertEquals("Enter both an e-mail and a password.", AuthService.signIn(email, ""))
    }
}
