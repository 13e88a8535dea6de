/*
 * Answers two access questions for the signed-in user by reading that user's document in the
 * Firestore users collection, keyed by auth uid. Both calls suspend until the read completes. They
 * return false when nobody is signed in, when the document is missing or when anything throws.
 */
package golden.mediatv

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.tasks.await

object UserAccessService {

    suspend fun isPremium():Boolean{
        return try{

            val user = FirebaseAuth.getInstance().currentUser ?: return false

            val doc = FirebaseFirestore.getInstance()
                .collection("users")
                .document(user.uid)
                .get()
                .await()

            if(!doc.exists()) return false

            val premium = doc.getBoolean("isPremium") ?: false
            if(!premium) return false

            // check expiry
            val timestamp = doc.getTimestamp("premiumExpiresAt")
            // A stored expiry must lie in the future. Premium with no expiry never lapses.
            if(timestamp != null){
                timestamp.toDate().after(Date())
            }else{
                true
            }

        }catch(e:Exception){
            false
        }
    }


    suspend fun canDownload():Boolean{
        return try{

            val user = FirebaseAuth.getInstance().currentUser ?: return false

            val doc = FirebaseFirestore.getInstance()
                .collection("users")
                .document(user.uid)
                .get()
                .await()

            doc.getBoolean("canDownload") ?: false

        }catch(e:Exception){
            false
        }
    }

}
