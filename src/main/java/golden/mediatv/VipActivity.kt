/*
 * A VIP unlock screen lets the user type a four-digit code and passes it to
 * VipAccessService.activateCode on a background thread. Depending on the result, it either moves
 * on to a channel list or shows a red message. VipActivity hosts VipScreen and hands it a
 * callback. VipScreen owns all input, loading and message state, and it calls that callback only
 * for the two accepted result strings. The callback starts TvChannelsActivity with a title and a
 * JSON address, then closes this activity so it is not left behind the channel list.
 */
package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VipActivity : ComponentActivity() {

    /**
     * This address is passed unchanged as the "jsonUrl" extra, so the channel screen receives only
     * the address and no data loaded here.
     */
    private val vipChannelsUrl =
        "https://content-host.example/app/data/Premium/vipcanal.json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            VipScreen(
                onOpenVip = {
                    openVipChannels()
                }
            )
        }
    }

    /**
     * This runs only from VipScreen's callback after an accepted result, never directly from
     * onCreate.
     */
    private fun openVipChannels() {
        val intent = Intent(this, TvChannelsActivity::class.java)

        // The extra keys "title" and "jsonUrl" have to match the keys that TvChannelsActivity
        // reads from its intent.
        intent.putExtra("title", "VIP Channels")
        intent.putExtra("jsonUrl", vipChannelsUrl)

        startActivity(intent)
        // Finishing after startActivity takes this screen off the back stack, so pressing back
        // from the channel list does not return to the code form.
        finish()
    }
}

@Composable
fun VipScreen(
    onOpenVip: () -> Unit
) {
    val context = LocalContext.current
    // The scope is tied to this composable, so a pending activation coroutine is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // code holds at most four digits. loading blocks edits and repeat clicks while a check runs.
    // message holds the last error text and is empty when there is none.
    var code by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    val gold = Color(0xFFFFC107)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    colors = listOf(
                        gold.copy(alpha = 0.36f),
                        Color(0xFF062B70),
                        Color(0xFF020A1F),
                        Color.Black
                    )
                )
            )
            .padding(46.dp),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .width(620.dp)
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.16f),
                    shape = RoundedCornerShape(28.dp)
                ),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.74f)
            )
        ) {
            Column(
                modifier = Modifier.padding(34.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "VIP Access",
                    color = gold,
                    fontSize = 42.sp
                )

                Spacer(Modifier.height(10.dp))

                Text(
                    text = "Enter your 4-digit VIP code to unlock this device.",
                    color = Color.White.copy(alpha = 0.72f),
                    fontSize = 18.sp
                )

                Spacer(Modifier.height(30.dp))

                // Each edit strips non-digits and cuts the text to four characters, so pasting
                // "12a345" leaves "1234". Any edit also clears the previous error message.
                OutlinedTextField(
                    value = code,
                    onValueChange = {
                        code = it.filter { char -> char.isDigit() }.take(4)
                        message = ""
                    },
                    modifier = Modifier.width(280.dp),
                    enabled = !loading,
                    label = { Text("VIP Code") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )

                Spacer(Modifier.height(22.dp))

                // The button is enabled only with exactly four digits and no check in progress,
                // and the field is disabled while loading. So this screen only sends four-digit
                // codes.
                Button(
                    onClick = {
                        scope.launch {
                            loading = true
                            message = ""

                            // activateCode runs on the IO dispatcher, and the code after
                            // withContext resumes on the scope's own context, where the Compose
                            // state is updated.
                            val result = withContext(Dispatchers.IO) {
                                VipAccessService.activateCode(
                                    context,
                                    code
                                )
                            }

                            // loading is reset before the branch, so after an error the field and
                            // button become usable again. On an accepted result the callback
                            // starts navigation instead.
                            loading = false

                            // Results are matched as plain strings. "SUCCESS" and "ALREADY_YOURS"
                            // both open the VIP channels, and each known failure maps to a fixed
                            // message. Any other string is shown after "Error: " exactly as
                            // returned.
                            when (result) {
                                "SUCCESS" -> onOpenVip()
                                "ALREADY_YOURS" -> onOpenVip()
                                "USER_NOT_LOGGED_IN" -> message = "Please log in first."
                                "INVALID_CODE" -> message = "Code must be 4 digits."
                                "WRONG_CODE" -> message = "Wrong VIP code for this account."
                                "CODE_NOT_FOUND" -> message = "This VIP code does not exist."
                                "CODE_USED_ON_ANOTHER_DEVICE" -> {
                                    message = "This VIP code is already linked to another device."
                                }
                                "CODE_ALREADY_USED" -> {
                                    message = "This VIP code is already used by another account."
                                }
                                "CODE_DISABLED" -> message = "This VIP code is disabled."
                                else -> message = "Error: $result"
                            }
                        }
                    },
                    modifier = Modifier
                        .width(280.dp)
                        .height(54.dp),
                    enabled = !loading && code.length == 4,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = gold,
                        contentColor = Color.Black
                    )
                ) {
                    // The label follows loading, showing "Checking..." for the whole time
                    // activateCode runs.
                    Text(
                        text = if (loading) "Checking..." else "Unlock VIP",
                        fontSize = 18.sp
                    )
                }

                Spacer(Modifier.height(18.dp))

                // A blank message renders nothing, so clearing message on an edit or a new attempt
                // also hides the earlier error text.
                if (message.isNotBlank()) {
                    Text(
                        text = message,
                        color = Color(0xFFFF6B6B),
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}
