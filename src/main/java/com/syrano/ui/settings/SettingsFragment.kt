/*
 * Inflates the xml/preferences hierarchy into this fragment, starting at rootKey when one is given
 * instead of the top.
 */
package com.syrano.ui.settings

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.syrano.kkemjobs.R

/** The preferences the app reads from the default shared preferences (xml/preferences). */
class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }
}
