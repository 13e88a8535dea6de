package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.firebase.auth.FirebaseAuth

class ProfileActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            ProfileScreen(
                onLogoutClick = {
                    FirebaseAuth.getInstance().signOut()

                    val intent = Intent(
                        this@ProfileActivity,
                        AuthActivity::class.java
                    )

                    startActivity(intent)
                    finish()
                }
            )
        }
    }
}
