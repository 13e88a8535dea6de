/*
 * Presents an email/password sign-in and registration form in Compose and moves to HomeActivity
 * once a user is authenticated. onCreate first asks AuthService for an existing session and skips
 * the form entirely if there is one. AuthScreen keeps all form state locally and runs either the
 * sign-in or the account-creation call on the IO dispatcher. It treats the exact string "SUCCESS"
 * as success and shows any other returned string as an error. FocusButton gives every button the
 * same look and enlarges and recolors a button while it holds focus, for remote-control
 * navigation.
 */
package golden.mediatv

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry activity that leads to HomeActivity, either at once when a session exists or after
 * AuthScreen reports success.
 */
class AuthActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A signed-in user never sees the form, and the return keeps setContent from running on an
        // activity that is already finishing.
        if (AuthService.currentUser() != null) {
            openHome()
            return
        }

        setContent {
            AuthScreen(
                onSuccess = { openHome() }
            )
        }
    }

    /**
     * finish() removes this activity from the back stack, so pressing Back in HomeActivity does
     * not return to the login form.
     */
    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}

@Composable
fun AuthScreen(onSuccess: () -> Unit) {
    // This scope is tied to the composable, so a request launched from the button is cancelled if
    // AuthScreen leaves composition.
    val scope = rememberCoroutineScope()

    // isLogin picks both the texts shown and which AuthService call the primary button makes.
    // loading disables every input and button while a request runs. message holds the last error
    // text, and a blank value means no error.
    var isLogin by remember { mutableStateOf(true) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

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
            .padding(46.dp),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier
                .width(560.dp)
                .border(1.dp, Color.White.copy(alpha = 0.16f), RoundedCornerShape(28.dp)),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.72f)
            )
        ) {
            Column(
                modifier = Modifier.padding(34.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = "Golden Media TV",
                    color = Color(0xFFFFC107),
                    fontSize = 38.sp
                )

                Spacer(Modifier.height(8.dp))

                Text(
                    text = if (isLogin) "Sign in to continue" else "Create your account",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 18.sp
                )

                Spacer(Modifier.height(28.dp))

                // The email is trimmed on every keystroke, so spaces can never be typed into it.
                // Editing either field clears any error that is showing.
                OutlinedTextField(
                    value = email,
                    onValueChange = {
                        email = it.trim()
                        message = ""
                    },
                    label = { Text("Email") },
                    singleLine = true,
                    enabled = !loading,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email
                    ),
                    modifier = Modifier.width(360.dp)
                )

                Spacer(Modifier.height(14.dp))

                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        message = ""
                    },
                    label = { Text("Password") },
                    singleLine = true,
                    enabled = !loading,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    ),
                    modifier = Modifier.width(360.dp)
                )

                Spacer(Modifier.height(24.dp))

                // loading takes priority over the mode, so during a request the button reads
                // "Please wait..." whether it is signing in or creating an account.
                FocusButton(
                    text = if (loading) {
                        "Please wait..."
                    } else if (isLogin) {
                        "Sign In"
                    } else {
                        "Create Account"
                    },
                    primary = true,
                    enabled = !loading
                ) {
                    // loading is set before the suspend call and reset after it. Because enabled
                    // is !loading, the button cannot start a second request while one is pending.
                    scope.launch {
                        loading = true
                        message = ""

                        // The auth call runs on Dispatchers.IO, and the result comes back to the
                        // launching context. AuthService returns strings instead of throwing, so
                        // no try is needed here.
                        val result = withContext(Dispatchers.IO) {
                            if (isLogin) {
                                AuthService.signIn(email, password)
                            } else {
                                AuthService.createAccount(email, password)
                            }
                        }

                        loading = false

                        // Success is an exact match with "SUCCESS". Any other string, such as an
                        // exception message or "ERROR", becomes the visible error.
                        if (result == "SUCCESS") {
                            onSuccess()
                        } else {
                            message = result
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))

                // Switching mode clears the error so a message from the other mode does not
                // linger. The typed email and password are kept.
                FocusButton(
                    text = if (isLogin) {
                        "Create account"
                    } else {
                        "Already have an account? Sign in"
                    },
                    primary = false,
                    enabled = !loading
                ) {
                    isLogin = !isLogin
                    message = ""
                }

                Spacer(Modifier.height(12.dp))

                // This button is always disabled and has an empty click handler, so it never does
                // anything.
                FocusButton(
                    text = "Continue with Google",
                    primary = false,
                    enabled = false
                ) {}

                Spacer(Modifier.height(16.dp))

                // The error line appears only when message has non-whitespace text, and it is
                // capped at three lines.
                if (message.isNotBlank()) {
                    Text(
                        text = message,
                        color = Color(0xFFFF6B6B),
                        fontSize = 14.sp,
                        maxLines = 3
                    )
                }

                Spacer(Modifier.height(8.dp))

                Text(
                    text = "Google Sign-In may not work on Fire TV. Email/password is recommended.",
                    color = Color.White.copy(alpha = 0.42f),
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Fixed 360 by 52 dp button that tracks its own focus, so it can grow by 4 percent when a remote
 * selects it.
 */
@Composable
fun FocusButton(
    text: String,
    primary: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }

    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .width(360.dp)
            .height(52.dp)
            .scale(if (focused) 1.04f else 1f)
            .onFocusChanged {
                // Each button instance has its own focused state, which is updated from Compose
                // focus events.
                focused = it.isFocused
            },
        shape = RoundedCornerShape(30.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = when {
                // Colors follow a fixed order: disabled wins over primary, and primary wins over
                // focus. A primary button therefore stays amber whether focused or not, and only a
                // non-primary button brightens on focus, from 0.12 to 0.22 alpha white.
                !enabled -> Color.White.copy(alpha = 0.08f)
                primary -> Color(0xFFFFC107)
                focused -> Color.White.copy(alpha = 0.22f)
                else -> Color.White.copy(alpha = 0.12f)
            },
            contentColor = if (primary) {
                Color.Black
            } else {
                Color.White
            }
        )
    ) {
        Text(
            text = text,
            fontSize = 16.sp
        )
    }
}
