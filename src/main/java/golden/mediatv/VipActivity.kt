package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity

class VipActivity : ComponentActivity() {

    private val vipChannelsUrl =
        "https://content-host.example/app/data/Premium/vipcanal.json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            VipScreen(
                onOpenVipChannels = {
                    openVipChannels()
                }
            )
        }
    }

    private fun openVipChannels() {
        val intent = Intent(this, TvChannelsActivity::class.java)

        intent.putExtra("title", "VIP Channels")
        intent.putExtra("jsonUrl", vipChannelsUrl)

        startActivity(intent)
        finish()
    }
}
