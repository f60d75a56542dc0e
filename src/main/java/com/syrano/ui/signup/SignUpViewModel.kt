/*
 * Registers a phone number with the server and records the signed-in user in the AppPreference
 * file. Callers set the country name code first, then the phone. Once nextPage is observed, each
 * new phone value builds the full number from the picker library's dial code and calls
 * registerPhone. The user id and name from the answer are written for StoreViewModel, which reads
 * them when it places orders.
 */
package com.syrano.ui.signup

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker
import com.syrano.data.model.Profile
import com.syrano.data.model.RequestRegister
import com.syrano.data.remote.ApiClient
import timber.log.Timber

/** The sign-in screen's state, shared by the fragments of one activity. */
class SignUpViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = application.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
    private var countryNameCode = ""
    private val phone = MutableLiveData<String>()
    val countryIndex = MutableLiveData<Int>()

    fun setCountryCode(nameCode: String) {
        // Read only when nextPage's block runs, so it must be set before the phone it belongs to.
        countryNameCode = nameCode
    }

    fun setPhone(number: String) {
        phone.value = number
    }

    /**
     * While observed, registers the verified phone (with its country's dial code) with the server and stores the
     * user it answers as the signed-in one; emits that profile, or null when the server could not be reached.
     */
    val nextPage: LiveData<Profile?> = phone.switchMap { number ->
        liveData {
            val country = CCPCountry.getCountryForNameCodeFromLibraryMasterList(getApplication(), CountryCodePicker.Language.ENGLISH, countryNameCode)
            // Example: dial code 44 and number 12345 give +4412345. Any failure of the call is
            // logged and becomes a null profile, which also skips the preference writes.
            val profile = runCatching { ApiClient.apiService.registerPhone(RequestRegister("+" + country.phoneCode + number)).data }
                .onFailure { Timber.e(it) }.getOrNull()
            profile?.let {
                preferences.edit().putBoolean("is_logged_in", true)
                    .putString("user_id_logged", it.user_id)
                    .putString("user_name", it.name)
                    .apply()
            }
            emit(profile)
        }
    }
}
