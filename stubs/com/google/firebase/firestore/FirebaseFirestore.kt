// STAND-IN for Cloud Firestore (a server that can't be had here): a small document store kept in memory
// for the life of the process, with only the members that the app calls. It starts empty. Every write
// merges (SetOptions.merge() is the only option the app passes); FieldValue.serverTimestamp() is stored as the time
// of the write; a transaction's writes land together when its function returns, and none of them land
// when it throws, in which case its Task fails with that exception.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class FirebaseFirestore private constructor() {
    private val documents = mutableMapOf<String, Map<String, Any?>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun <TResult> runTransaction(updateFunction: (Transaction) -> TResult): Task<TResult> =
        synchronized(this) {
            val transaction = Transaction(this)
            try {
                val result = updateFunction(transaction)
                transaction.writes.forEach { it() }
                Tasks.forResult(result)
            } catch (e: Exception) {
                Tasks.forException(e)
            }
        }

    @Synchronized
    internal fun read(path: String) = DocumentSnapshot(documents[path])

    @Synchronized
    internal fun write(path: String, data: Map<String, Any?>) {
        val stored = data.mapValues { (_, value) -> if (value is FieldValue) Timestamp.now() else value }
        documents[path] = documents[path].orEmpty() + stored
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(path))

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> {
        firestore.write(path, data)
        return Tasks.forResult(null)
    }
}

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists() = data != null

    fun getBoolean(field: String) = data?.get(field) as Boolean?

    fun getString(field: String) = data?.get(field) as String?

    fun getTimestamp(field: String) = data?.get(field) as Timestamp?
}

class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = mutableListOf<() -> Unit>()

    fun get(documentRef: DocumentReference) = firestore.read(documentRef.path)

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): Transaction {
        writes += { firestore.write(documentRef.path, data) }
        return this
    }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction {
        writes += { firestore.write(documentRef.path, data) }
        return this
    }
}

class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge() = SetOptions()
    }
}

class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}
