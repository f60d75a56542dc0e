// Stand-in for Firebase Authentication's PhoneAuthOptions (com.google.firebase.auth), not the real library.
package com.google.firebase.auth

import android.app.Activity
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import java.util.concurrent.TimeUnit

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val timeoutMillis: Long,
    internal val activity: Activity?,
    internal val callbacks: OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        /**
         * An unset timeout stays 0 ms here, so onCodeAutoRetrievalTimeOut is posted at once,
         * whereas the library's build() throws when setTimeout was not called.
         */
        private var timeoutMillis = 0L
        private var activity: Activity? = null
        private var callbacks: OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }

        /** How long the code may take to arrive before the callbacks hear onCodeAutoRetrievalTimeOut. */
        fun setTimeout(timeout: Long, unit: TimeUnit) = apply { timeoutMillis = unit.toMillis(timeout) }

        /** The callbacks are dropped once this activity is destroyed. */
        fun setActivity(activity: Activity) = apply { this.activity = activity }

        fun setCallbacks(callbacks: OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }

        /** Every request here sends a fresh code, so a resend needs nothing from the token. */
        @Suppress("UNUSED_PARAMETER")
        fun setForceResendingToken(token: ForceResendingToken) = this

        fun build() = PhoneAuthOptions(
            checkNotNull(phoneNumber) { "phone number not set" },
            timeoutMillis,
            activity,
            checkNotNull(callbacks) { "callbacks not set" },
        )
    }

    companion object {
        /** There is one FirebaseAuth here, so the builder needs nothing from [auth]. */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}
