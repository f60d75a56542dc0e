// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real library: the device's token
// is made once and kept in a preferences file of its own.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import java.util.UUID

class FirebaseMessaging private constructor() {

    /** This device's registration token, the same on every call until the app's data is cleared. */
    val token: Task<String>
        get() {
            // The token is made locally, whereas the library gets it from its servers and may
            // replace it.
            val prefs = Firebase.requireContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
