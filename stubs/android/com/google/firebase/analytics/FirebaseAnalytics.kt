// Stand-in for Firebase Analytics (com.google.firebase.analytics), not the real library: logged events go nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.ktx.Firebase

class FirebaseAnalytics private constructor(private val app: Context) {

    fun logEvent(name: String, params: Bundle?) {}

    object Param {
        const val ITEM_ID = "item_id"
        const val CONTENT_TYPE = "content_type"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        /** One instance per application, whose context the other stand-ins use. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext
            Firebase.context = app
            return instance?.takeIf { it.app === app } ?: FirebaseAnalytics(app).also { instance = it }
        }
    }
}
