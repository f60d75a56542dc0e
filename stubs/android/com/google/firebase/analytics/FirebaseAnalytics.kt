// Stand-in for Firebase Analytics (com.google.firebase.analytics), not the real library: events are kept in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.ktx.Firebase

class FirebaseAnalytics private constructor(private val app: Context) {

    private val events = mutableListOf<Pair<String, Bundle?>>()

    /** The events logged on this instance, oldest first: name and a copy of its parameters. */
    val loggedEvents: List<Pair<String, Bundle?>> get() = events

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params?.let { Bundle(it) })
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val CONTENT_TYPE = "content_type"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        /** One instance per application; a new application (a new process) starts with no events. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext
            Firebase.context = app
            return instance?.takeIf { it.app === app } ?: FirebaseAnalytics(app).also { instance = it }
        }
    }
}
