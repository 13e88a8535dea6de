package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class TvChannelsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extras are missing, the title falls back to "Live TV" and the URL to an empty
        // string.
        val title = intent.getStringExtra("title") ?: "Live TV"
        val jsonUrl = intent.getStringExtra("jsonUrl") ?: ""

        setContent {
            TvChannelsScreen(
                categoryTitle = title,
                jsonUrl = jsonUrl
            )
        }
    }
}
