// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase), not the real library.
package com.google.firebase.ktx

import android.content.Context

object Firebase {
    /**
     * The application context handed to the first FirebaseAnalytics.getInstance(context) (and every later one);
     * the stand-ins that are reached without a context (remote config, messaging) work with it.
     */
    internal var context: Context? = null

    /**
     * The library needs no such call, because FirebaseApp starts itself.
     */
    internal fun requireContext(): Context =
        checkNotNull(context) { "No application context yet: FirebaseAnalytics.getInstance(context) hands it over" }
}
