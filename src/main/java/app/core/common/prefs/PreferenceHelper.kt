/*
 * Writes one boolean preference; apply() saves it to disk asynchronously.
 */
package app.core.common.prefs

import android.content.SharedPreferences

object PreferenceHelper {
    fun set(prefs: SharedPreferences, key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
