// STAND-IN for Firebase Authentication (a sign-in service that can't be had here): accounts live in
// memory for the life of the process, with only the members that the app calls. Failures come back as
// failed Tasks whose message the screens show.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String?, val displayName: String?)

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isEmpty() || password.isEmpty()) return failure("Enter both an e-mail and a password.")
        val key = email.lowercase()
        if (key in accounts) return failure("An account with this e-mail already exists.")
        val user = FirebaseUser(UUID.randomUUID().toString(), email, null)
        accounts[key] = Account(user, password)
        return signedIn(user)
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isEmpty() || password.isEmpty()) return failure("Enter both an e-mail and a password.")
        val account = accounts[email.lowercase()] ?: return failure("No account uses this e-mail.")
        if (account.password != password) return failure("The password is wrong.")
        return signedIn(account.user)
    }

    fun signOut() {
        currentUser = null
    }

    private fun signedIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun failure(message: String): Task<AuthResult> = Tasks.forException(Exception(message))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
