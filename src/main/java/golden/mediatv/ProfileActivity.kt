/*
 * Shows the signed-in user's profile: a header with an initial, name, e-mail and badges, then two
 * rows of focusable action cards on a radial gradient. ProfileScreen reads the current
 * FirebaseAuth user when it is composed and derives the shown name and e-mail from it. The one
 * action handed in is onSignOut, which the activity implements by signing out of FirebaseAuth,
 * opening AuthActivity and finishing itself. Each ProfileCard tracks only its own focus, and
 * ProfileBadge keeps no state.
 */
package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.firebase.auth.FirebaseAuth
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ProfileActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Sign-out happens before AuthActivity starts, and finish removes this screen so Back
            // does not return to the profile of a signed-out user.
            ProfileScreen(
                onSignOut = {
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

@Composable
fun ProfileScreen(
    onSignOut: () -> Unit
) {
    // The user is read directly during composition, not observed, so a sign-in change while this
    // screen is shown appears only when it is composed again.
    val user = FirebaseAuth.getInstance().currentUser
    // With no user, both the e-mail and, through the fallback below, the name become "Guest",
    // since substringBefore returns the whole string when there is no "@".
    val email = user?.email ?: "Guest"
    // Without a usable display name, use the part of the e-mail before "@"
    val name = user?.displayName?.takeIf { it.isNotBlank() } ?: email.substringBefore("@")

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(
                        Color(0xFF096BFF),
                        Color(0xFF062B70),
                        Color(0xFF020A1F),
                        Color.Black
                    )
                )
            )
            .padding(horizontal = 64.dp, vertical = 46.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            ProfileHeader(
                name = name,
                email = email
            )

            Spacer(modifier = Modifier.height(44.dp))

            // Row does not scroll: the four 245 dp cards here and the three in the next row are
            // laid out side by side.
            Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {
                ProfileCard(
                    title = "Premium",
                    subtitle = "Manage subscription",
                    accent = Color(0xFFFFC107),
                    onClick = {}
                )

                ProfileCard(
                    title = "VIP",
                    subtitle = "Exclusive channels",
                    accent = Color(0xFFFFD54F),
                    onClick = {}
                )

                ProfileCard(
                    title = "Settings",
                    subtitle = "App preferences",
                    accent = Color(0xFF42A5F5),
                    onClick = {}
                )

                ProfileCard(
                    title = "Sign Out",
                    subtitle = "Disconnect account",
                    accent = Color(0xFFFF5252),
                    onClick = onSignOut
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(22.dp)) {

                ProfileCard(
                    title = "Continue",
                    subtitle = "Resume watching",
                    accent = Color(0xFF7C4DFF),
                    onClick = {}
                )

                ProfileCard(
                    title = "Downloads",
                    subtitle = "Offline videos",
                    accent = Color(0xFF26C6DA),
                    onClick = {}
                )

                ProfileCard(
                    title = "Favorites",
                    subtitle = "My list",
                    accent = Color(0xFF66BB6A),
                    onClick = {}
                )
            }
        }
    }
}

@Composable
fun ProfileHeader(
    name: String,
    email: String
) {
    // Avatar circle on the left, text column on the right.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(92.dp)
                .background(Color(0xFFFFC107), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Shows the name's first character in upper case; an empty name, such as one taken
            // from an e-mail that begins with "@", shows "G".
            Text(
                text = name.firstOrNull()?.uppercase() ?: "G",
                color = Color.Black,
                fontSize = 42.sp
            )
        }

        Spacer(modifier = Modifier.width(24.dp))

        Column(horizontalAlignment = Alignment.Start) {
            Text(
                text = name,
                color = Color.White,
                fontSize = 38.sp
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = email,
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 20.sp
            )

            Spacer(modifier = Modifier.height(10.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Fixed labels, not derived from the user object.
                ProfileBadge("PREMIUM")
                ProfileBadge("VIP")
            }
        }
    }
}

@Composable
fun ProfileBadge(text: String) {
    // Background and border share the same 30 dp pill shape so the outline follows the fill, and
    // the padding comes after both in the chain, so it insets only the text.
    Box(
        modifier = Modifier
            .background(
                Color.White.copy(alpha = 0.14f),
                RoundedCornerShape(30.dp)
            )
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.18f),
                shape = RoundedCornerShape(30.dp)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(
            text = text,
            color = Color(0xFFFFC107),
            fontSize = 12.sp
        )
    }
}

@Composable
fun ProfileCard(
    title: String,
    subtitle: String,
    accent: Color,
    onClick: () -> Unit
) {
    // This per-card flag, set from onFocusChanged, drives scale, container color and text colors
    // together.
    var focused by remember { mutableStateOf(false) }

    // A focused card grows to 1.07 times its size and takes its accent as background with black
    // text; an unfocused one stays dark gray with white text.
    Card(
        onClick = onClick,
        modifier = Modifier
            .width(245.dp)
            .height(145.dp)
            .scale(if (focused) 1.07f else 1f)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (focused) accent else Color(0xFF171717),
            contentColor = if (focused) Color.Black else Color.White
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(22.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Both texts are cut to one line so long labels do not overflow the fixed 145 dp
            // height.
            Text(
                text = title,
                fontSize = 26.sp,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The subtitle's color follows focus apart from contentColor, so it stays dimmed on
            // both the dark and the accent background.
            Text(
                text = subtitle,
                color = if (focused) Color.Black.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.62f),
                fontSize = 15.sp,
                maxLines = 1
            )
        }
    }
}
