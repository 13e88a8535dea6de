/*
 * Signs in a fresh user and opens the profile screen, which must show the e-mail and the name
 * before the @. Sign Out must then clear the Firebase user and return to the sign-in screen.
 */
package golden.mediatv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ProfileActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun showsTheUserAndSignsOut() {
        // The user is signed in before launch so that the profile has details to show.
        val email = signInNewUser().email!!
        ActivityScenario.launch(ProfileActivity::class.java)
        compose.onNodeWithText(email.substringBefore("@")).assertExists()
        compose.onNodeWithText(email).assertExists()

        // Sign-out is checked on both sides: no current user remains, and AuthActivity starts.
        compose.onNodeWithText("Sign Out").performClick()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertStarted(AuthActivity::class.java)
    }
}
