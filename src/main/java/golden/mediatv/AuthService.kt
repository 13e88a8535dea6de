/*
 * Wraps Firebase Authentication for email/password sign-in, registration and sign-out, and copies
 * each authenticated user into a Firestore "users" document. signIn and createAccount turn every
 * outcome into a string: "SUCCESS", the exception message, or "ERROR". Callers therefore compare
 * strings instead of catching exceptions. Both methods await ensureUserProfile after
 * authentication, so a failed profile write is reported as a failure even though Firebase has
 * already signed the user in.
 */
package golden.mediatv

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

object AuthService {

    fun currentUser(): FirebaseUser? {
        return FirebaseAuth.getInstance().currentUser
    }

    /**
     * Both email and password are trimmed, so a password with leading or trailing spaces is
     * checked without them.
     */
    suspend fun signIn(email: String, password: String): String {
        return try {
            val result = FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email.trim(), password.trim())
                .await()

            // When the result has no user, no profile is written, yet the method still returns
            // "SUCCESS".
            result.user?.let { ensureUserProfile(it) }

            "SUCCESS"
        } catch (e: Exception) {
            // Any exception, including one from the Firestore write, becomes its message. An
            // exception with a null message becomes "ERROR".
            e.message ?: "ERROR"
        }
    }

    suspend fun createAccount(email: String, password: String): String {
        return try {
            val result = FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(email.trim(), password.trim())
                .await()

            result.user?.let { ensureUserProfile(it) }

            "SUCCESS"
        } catch (e: Exception) {
            e.message ?: "ERROR"
        }
    }

    suspend fun ensureUserProfile(user: FirebaseUser) {
        val email = user.email ?: ""
        val displayName = user.displayName ?: email.substringBefore("@", "User")

        // The document id is the auth uid. SetOptions.merge() overwrites only the listed fields
        // and keeps any other fields already stored. updatedAt takes the server's clock.
        FirebaseFirestore.getInstance()
            .collection("users")
            .document(user.uid)
            .set(
                mapOf(
                    "uid" to user.uid,
                    "email" to email,
                    "emailLower" to email.lowercase(),
                    "displayName" to displayName,
                    "platform" to "android_tv",
                    "updatedAt" to FieldValue.serverTimestamp()
                ),
                SetOptions.merge()
            )
            .await()
    }

    suspend fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }
}
