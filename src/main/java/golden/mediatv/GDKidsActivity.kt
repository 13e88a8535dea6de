package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class GDKidsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shows content at once, with no signed-in check here.
        setContent {
            GDKidsApp()
        }
    }
}
