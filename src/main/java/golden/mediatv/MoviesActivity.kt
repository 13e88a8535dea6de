package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.LocalContext

class MoviesActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val context = LocalContext.current

            MoviesScreen(
                onMovieClick = { title, image, sourceUrl ->
                    val cacheKey = sourceUrl ?: title
                    val cachedDetails = MovieCacheManager.get(cacheKey)

                    if (cachedDetails != null) {
                        // A cache hit opens the details screen directly, skipping the loading
                        // screen.
                        val intent = Intent(context, MovieDetailsActivity::class.java).apply {
                            putExtra("title", title)
                            putExtra("image", image)
                            putExtra("url", sourceUrl)
                            putExtra("cachedDetails", cachedDetails)
                        }
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(context, MovieDetailsLoadingActivity::class.java).apply {
                            putExtra("title", title)
                            putExtra("image", image)
                            // sourceUrl may be null, and the receiving screen then reads no url.
                            putExtra("url", sourceUrl)
                        }
                        context.startActivity(intent)
                    }
                }
            )
        }
    }
}
