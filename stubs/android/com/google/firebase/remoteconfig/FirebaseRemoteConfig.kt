// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), not the real library: it keeps the XML
// defaults, fetches what was published on a "console" (publish(), called by tests only) and activates it.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase

class FirebaseRemoteConfig private constructor(private val app: Context) {

    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var fetchedAt = 0L
    /**
     * The active values are held in memory only, whereas the library keeps them on disk across
     * launches.
     */
    private var active: Map<String, String> = emptyMap()
    private var minimumFetchIntervalMillis = FirebaseRemoteConfigSettings.Builder().build().minimumFetchIntervalInSeconds * 1000

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        minimumFetchIntervalMillis = settings.minimumFetchIntervalInSeconds * 1000
        return Tasks.forResult(null)
    }

    /** Replaces the defaults with the entries of an XML resource: `<defaultsMap><entry><key/><value/></entry>…`. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = app.resources.getXml(resourceId)
        defaults.clear()
        var key: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.eventType != XmlResourceParser.START_TAG) continue
            when (parser.name) {
                "entry" -> key = null
                "key" -> key = parser.nextText()
                "value" -> key?.let { defaults[it] = parser.nextText() }
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    /**
     * Fetches the console's values, unless the last fetch is younger than the minimum fetch interval (then that
     * one is reused), and activates them. True when the active values changed.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        if (fetched == null || now - fetchedAt >= minimumFetchIntervalMillis) {
            fetched = HashMap(console)
            fetchedAt = now
        }
        val changed = active != fetched
        active = fetched!!
        return Tasks.forResult(changed)
    }

    /** The activated value of [key], else its default, else "". */
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {
        private val console = HashMap<String, String>()
        private var instance: FirebaseRemoteConfig? = null

        /** Publishes [value] for [key] on the console (null deletes the key); apps see it after their next fetch. */
        @JvmStatic
        fun publish(key: String, value: String?) {
            if (value == null) console.remove(key) else console[key] = value
        }

        /** One instance per application, as FirebaseAnalytics.getInstance(context) last handed it over. */
        internal fun getInstance(): FirebaseRemoteConfig {
            val app = Firebase.requireContext()
            return instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
