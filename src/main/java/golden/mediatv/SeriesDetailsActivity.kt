package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class SeriesDetailsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra("title") ?: "Series"
        // A missing extra becomes an empty JSON array, so the screen shows no episodes instead of
        // failing.
        val episodesJson = intent.getStringExtra("episodesJson") ?: "[]"

        setContent {
            // The JSON is parsed inside the composable, so it is parsed again each time this
            // content recomposes.
            SeriesDetailsScreen(
                title = title,
                episodes = episodesFromJson(episodesJson)
            )
        }
    }
}
