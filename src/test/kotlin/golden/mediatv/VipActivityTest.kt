/*
 * Drives VipActivity and VipAccessService against the Firestore and FirebaseAuth instances, which
 * keep their data for the whole process. Each test therefore makes fresh vipCodes documents and
 * signs in new accounts instead of relying on a clean store. The UI tests type a code and press
 * Unlock VIP, then check the messages shown or the screen started. The direct tests call
 * activateCode and verifyCodeForThisDevice and read their result codes. They also read the
 * documents back to see what was written or left alone.
 */
package golden.mediatv

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class VipActivityTest {
    /**
     * This rule launches VipActivity before each test body runs, so the sign-in steps inside a
     * test happen after the screen is already up.
     */
    @get:Rule
    val compose = createAndroidComposeRule<VipActivity>()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val db = FirebaseFirestore.getInstance()

    /** A 4-digit code that no vipCodes document holds yet. */
    private fun unusedCode(): String = generateSequence { (1000..9999).random().toString() }.first { !doc("vipCodes", it).exists() }

    /**
     * Picks an unused code first, then writes the given fields into its vipCodes document.
     */
    private fun newCode(vararg fields: Pair<String, Any>) =
        unusedCode().also { db.collection("vipCodes").document(it).set(mapOf(*fields), SetOptions.merge()) }

    /**
     * Reads the Task's result at once, which works here because get() returns an already completed
     * Task.
     */
    private fun doc(collection: String, id: String): DocumentSnapshot = db.collection(collection).document(id).get().result

    /**
     * performTextReplacement replaces the whole field, so a code entered earlier in the same test
     * doesn't carry over.
     */
    private fun enter(code: String) {
        compose.onNodeWithText("VIP Code").performTextReplacement(code)
        compose.onNodeWithText("Unlock VIP").performClick()
    }

    @Test
    fun aFreshCodeUnlocksTheVipChannels() {
        val uid = signInNewUser().uid
        val code = newCode("active" to true)
        enter(code)
        // After a successful unlock the activity is expected to finish itself once the background
        // activation ends.
        compose.waitUntil(5_000) { compose.activity.isFinishing }
        assertStarted(
            TvChannelsActivity::class.java,
            "title" to "VIP Channels",
            "jsonUrl" to "https://content-host.example/app/data/Premium/vipcanal.json"
        )
        // A successful activation must record on the code the account and this device's id, and
        // mark the account VIP.
        assertEquals(true, doc("vipCodes", code).getBoolean("used"))
        assertEquals(uid, doc("vipCodes", code).getString("usedByUid"))
        assertEquals(VipAccessService.getDeviceId(context), doc("vipCodes", code).getString("usedByDeviceId"))
        assertEquals(true, doc("users", uid).getBoolean("isVip"))
        // Activating the same code again from the same account and device still gives SUCCESS.
        assertEquals("SUCCESS", runBlocking { VipAccessService.activateCode(context, code) })
    }

    @Test
    fun everyRefusalShowsItsMessage() {
        // Three characters keep the button disabled. The five-character entry containing a letter
        // enables it, so enabling does not require digits only.
        compose.onNodeWithText("VIP Code").performTextReplacement("123")
        compose.onNodeWithText("Unlock VIP").assertIsNotEnabled()
        compose.onNodeWithText("VIP Code").performTextReplacement("12a34")
        compose.onNodeWithText("Unlock VIP").assertIsEnabled()

        // Signed out, even an active fresh code must be refused with the login message.
        FirebaseAuth.getInstance().signOut()
        enter(newCode("active" to true))
        compose.waitForText("Please log in first.")

        val uid = signInNewUser().uid
        // The cases run in map order under one signed-in account. A code used by another uid gives
        // one message, and the same uid on another device gives another. An inactive code and a
        // code with no document each give their own message.
        mapOf(
            newCode("active" to true, "used" to true, "usedByUid" to "someone-else", "usedByDeviceId" to "other-tv")
                to "This VIP code is already used by another account.",
            newCode("active" to true, "used" to true, "usedByUid" to uid, "usedByDeviceId" to "other-tv")
                to "This VIP code is already linked to another device.",
            newCode("active" to false) to "This VIP code is disabled.",
            unusedCode() to "This VIP code does not exist."
        ).forEach { (code, message) ->
            enter(code)
            // Each message differs from the one before, so the wait cannot pass on text left over
            // from the previous case.
            compose.waitForText(message)
        }
    }

    @Test
    fun aRefusedCodeChangesNothing() = runBlocking {
        val uid = signInNewUser().uid
        val code = newCode("active" to true, "used" to true, "usedByUid" to "someone-else", "usedByDeviceId" to "other-tv")
        assertEquals("CODE_ALREADY_USED", VipAccessService.activateCode(context, code))
        assertEquals("someone-else", doc("vipCodes", code).getString("usedByUid"))
        assertEquals("other-tv", doc("vipCodes", code).getString("usedByDeviceId"))
        // The refused call must leave the code's fields as they were and must not create the
        // user's document.
        assertFalse(doc("users", uid).exists())
    }

    @Test
    fun verifyingACodeOnThisDevice() = runBlocking {
        FirebaseAuth.getInstance().signOut()
        // Signed out, "12a4" still gives INVALID_CODE rather than USER_NOT_LOGGED_IN, so the
        // format check must come before the login check.
        assertEquals("INVALID_CODE", VipAccessService.verifyCodeForThisDevice(context, "12a4"))
        assertEquals("USER_NOT_LOGGED_IN", VipAccessService.verifyCodeForThisDevice(context, "1234"))
        signInNewUser("isVip" to true, "vipCode" to "1234", "vipDeviceId" to "other-tv")
        // A wrong code is reported before the device mismatch is looked at.
        assertEquals("WRONG_CODE", VipAccessService.verifyCodeForThisDevice(context, "4321"))
        assertEquals("CODE_USED_ON_ANOTHER_DEVICE", VipAccessService.verifyCodeForThisDevice(context, "1234"))
        // A user with no vipDeviceId yet gets SUCCESS, and this device's id is then stored on the
        // account.
        val uid = signInNewUser("isVip" to true, "vipCode" to "1234").uid
        assertEquals("SUCCESS", VipAccessService.verifyCodeForThisDevice(context, "1234"))
        assertEquals(VipAccessService.getDeviceId(context), doc("users", uid).getString("vipDeviceId"))
    }
}
