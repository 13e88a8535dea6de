/*
 * Redeems and rechecks four-digit VIP codes in Firestore for the signed-in Firebase user, tying
 * each code to one account and one device. activateCode reads the code document inside a
 * transaction. On first use it marks the code used and sets the user's VIP fields in the same
 * commit. A repeat by the same user on the same device only refreshes the user's access time.
 * verifyCodeForThisDevice skips the code collection and checks only the user's own document. Both
 * methods report their outcome as a status string rather than throwing, so callers branch on
 * values such as "SUCCESS" or "CODE_DISABLED".
 */
package golden.mediatv

import android.content.Context
import android.provider.Settings
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

object VipAccessService {

    /**
     * Reads the platform ANDROID_ID and falls back to a fixed placeholder when that is null, so
     * callers get a non-null string.
     */
    fun getDeviceId(context: Context): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: "unknown_device"
    }

    suspend fun activateCode(context: Context, code: String): String {
        return try {
            val cleanCode = code.trim()

            // After trimming, the code must be exactly four characters, each a digit: " 0123 "
            // passes, while "123" and "12a4" return here before any Firebase call.
            if (cleanCode.length != 4 || !cleanCode.all { it.isDigit() }) {
                return "INVALID_CODE"
            }

            // Without a signed-in user there is no uid to key the user document, so the call stops
            // here.
            val user =
                FirebaseAuth.getInstance().currentUser
                    ?: return "USER_NOT_LOGGED_IN"

            val deviceId = getDeviceId(context)

            // A missing email becomes empty, and that empty value is stored and compared as is.
            val email =
                user.email ?: ""

            val db =
                FirebaseFirestore.getInstance()

            val codeRef =
                db.collection("vipCodes")
                    .document(cleanCode)

            val userRef =
                db.collection("users")
                    .document(user.uid)

            // The read and the writes share one transaction, so the used check and the claim
            // commit together. A status exception thrown inside it aborts the transaction, and the
            // catch below returns its message.
            db.runTransaction { tx ->

                val codeSnap =
                    tx.get(codeRef)

                if (!codeSnap.exists()) {
                    throw Exception("CODE_NOT_FOUND")
                }

                // A missing flag counts as false, so a code document with no "active" field is
                // treated as disabled.
                val active =
                    codeSnap.getBoolean("active") == true

                val used =
                    codeSnap.getBoolean("used") == true

                val usedByUid =
                    codeSnap.getString("usedByUid") ?: ""

                val usedByEmail =
                    codeSnap.getString("usedByEmail") ?: ""

                val usedByDeviceId =
                    codeSnap.getString("usedByDeviceId") ?: ""

                if (!active) {
                    throw Exception("CODE_DISABLED")
                }

                // A used code is only accepted again for the same user on the same device
                if (used) {
                    // Either the stored uid or the email, compared ignoring case, is enough to
                    // count as the same user, e.g. a different uid with the same email.
                    val sameUser =
                        usedByUid == user.uid ||
                                usedByEmail.equals(
                                    email,
                                    ignoreCase = true
                                )

                    val sameDevice =
                        usedByDeviceId == deviceId

                    // Re-entry writes only the user document. The merge leaves vipActivatedAt as
                    // it was, and the code document is not touched.
                    if (sameUser && sameDevice) {

                        tx.set(
                            userRef,
                            mapOf(
                                "isVip" to true,
                                "vipCode" to cleanCode,
                                "vipEmail" to email,
                                "vipDeviceId" to deviceId,
                                "vipLastAccessAt" to Timestamp.now()
                            ),
                            SetOptions.merge()
                        )

                        return@runTransaction "SUCCESS"
                    }

                    // This separates the same user on a new device from a different user, so the
                    // caller can show distinct messages.
                    if (sameUser && !sameDevice) {
                        throw Exception("CODE_USED_ON_ANOTHER_DEVICE")
                    }

                    throw Exception("CODE_ALREADY_USED")
                }

                // update needs an existing document, which the exists check above has confirmed.
                tx.update(
                    codeRef,
                    mapOf(
                        "used" to true,
                        "usedByUid" to user.uid,
                        "usedByEmail" to email,
                        "usedByDeviceId" to deviceId,
                        "usedAt" to Timestamp.now(),
                        "lastAccessAt" to Timestamp.now()
                    )
                )

                // Merge keeps the other fields of the user document and creates the document if it
                // is absent.
                tx.set(
                    userRef,
                    mapOf(
                        "isVip" to true,
                        "vipCode" to cleanCode,
                        "vipEmail" to email,
                        "vipDeviceId" to deviceId,
                        "vipActivatedAt" to Timestamp.now(),
                        "vipLastAccessAt" to Timestamp.now()
                    ),
                    SetOptions.merge()
                )

                "SUCCESS"

            }.await()

        } catch (e: Exception) {
            // Any exception, including the status exceptions thrown inside the transaction,
            // returns its message, or "ERROR" when it has none.
            e.message ?: "ERROR"
        }
    }

    /**
     * Compares the code with the one stored on the user document without reading vipCodes, so it
     * passes only for a code this user has already redeemed.
     */
    suspend fun verifyCodeForThisDevice(context: Context, code: String): String {
        return try {
            val cleanCode = code.trim()

            if (cleanCode.length != 4 || !cleanCode.all { it.isDigit() }) {
                return "INVALID_CODE"
            }

            val user =
                FirebaseAuth.getInstance().currentUser
                    ?: return "USER_NOT_LOGGED_IN"

            val deviceId = getDeviceId(context)

            val db =
                FirebaseFirestore.getInstance()

            val userRef =
                db.collection("users")
                    .document(user.uid)

            val snap =
                userRef.get().await()

            val isVip =
                snap.getBoolean("isVip") == true

            val savedCode =
                snap.getString("vipCode") ?: ""

            val savedDeviceId =
                snap.getString("vipDeviceId") ?: ""

            // Non-VIP users and mismatched codes both get WRONG_CODE.
            if (!isVip || savedCode != cleanCode) {
                return "WRONG_CODE"
            }

            // A blank stored device id is not a conflict, and the write below then binds the user
            // to this device.
            if (savedDeviceId.isNotBlank() && savedDeviceId != deviceId) {
                return "CODE_USED_ON_ANOTHER_DEVICE"
            }

            userRef.set(
                mapOf(
                    "vipDeviceId" to deviceId,
                    "vipLastAccessAt" to Timestamp.now()
                ),
                SetOptions.merge()
            ).await()

            "SUCCESS"

        } catch (e: Exception) {
            e.message ?: "ERROR"
        }
    }
}
