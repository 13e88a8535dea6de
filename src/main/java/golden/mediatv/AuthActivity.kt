package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class AuthActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An already signed-in user skips the login screen; the return keeps setContent from
        // running.
        if (AuthService.currentUser() != null) {
            openHome()
            return
        }

        setContent {
            AuthScreen(
                onCloudLoginSuccess = { openHome() }
            )
        }
    }

    private fun openHome() {
        // finish() drops this screen so Back from home cannot return to login.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
