// STAND-IN for com.google.firebase.Timestamp (part of the Firebase SDK, which no registry here serves):
// a point in time, with only the members that the app and its Firestore stand-in use.
package com.google.firebase

import java.util.Date

class Timestamp(private val date: Date) {
    fun toDate(): Date = Date(date.time)

    companion object {
        @JvmStatic
        fun now() = Timestamp(Date())
    }
}
