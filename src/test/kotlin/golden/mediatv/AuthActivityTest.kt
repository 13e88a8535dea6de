package golden.mediatv

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<AuthActivity>()

    @Test
    fun startsOnTheSignInScreen() {
        compose.onNodeWithText("Sign in to continue").assertExists()
    }
}
