/*
 * An RxJava Observer for the server's answer to a token update. On success it writes the sent
 * token and the returned temp_uid into preferences.
 */
package com.app.data.repository

import android.content.SharedPreferences
import com.syrano.data.model.ResponseUpdateNotification
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber

/** Keeps the messaging token that the server took, and the user id it answered. */
class NotificationUpdateObserver(private val preferences: SharedPreferences, private val token: String) :
    Observer<ResponseUpdateNotification> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: ResponseUpdateNotification) {
        // Both keys go in one edit, which apply writes in the background.
        preferences.edit()
            .putString("firebase_instance_id", token)
            .putString("temp_uid", response.temp_uid)
            .apply()
    }

    /**
     * A failure is only logged, so the previously stored token and id stay unchanged.
     */
    override fun onError(e: Throwable) {
        Timber.e(e)
    }

    override fun onComplete() {}
}
