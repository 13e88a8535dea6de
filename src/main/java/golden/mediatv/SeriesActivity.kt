package golden.mediatv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class SeriesActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // This screen's content and behaviour all come from SeriesScreen.
            SeriesScreen()
        }
    }
}
