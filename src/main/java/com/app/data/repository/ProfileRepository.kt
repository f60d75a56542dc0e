/*
 * Reads the signed-in user's id from the AppPreference file and fetches that user's profile
 * through ApiService into a LiveData.
 */
package com.app.data.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.syrano.data.model.Profile
import com.syrano.data.model.RequestUser
import com.syrano.data.remote.ApiClient
import com.syrano.data.remote.ApiService
import timber.log.Timber

class ProfileRepository(context: Context) {
    val apiService: ApiService = ApiClient.apiService
    private val preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

    /** The signed-in user's profile, fetched from the server when first observed; null when signed out or unknown. */
    val profileLiveData: LiveData<Profile?> = liveData {
        // The liveData block runs once the first observer becomes active. A missing key reads as
        // empty.
        val userId = preferences.getString("user_id_logged", "") ?: ""
        // With an empty id nothing is emitted, so observers get no value at all. A failed call is
        // logged and emits null.
        if (userId.isNotEmpty()) {
            emit(runCatching { apiService.getProfile(RequestUser(userId)).data }.onFailure { Timber.e(it) }.getOrNull())
        }
    }
}
