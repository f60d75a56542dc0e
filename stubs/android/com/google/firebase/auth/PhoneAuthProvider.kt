// Stand-in for Firebase Authentication's PhoneAuthProvider (com.google.firebase.auth), not the real library: the
// code it "sends" by SMS is kept in an inbox that a test reads with lastCodeSentTo(number).
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseException
import java.util.UUID
import kotlin.random.Random

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    /** Handed over with a sent code, to ask for a resend later. */
    class ForceResendingToken internal constructor()

    companion object {
        private val E164 = Regex("\\+[1-9][0-9]{6,14}")
        /** verification id -> (phone number, code) */
        private val sent = HashMap<String, Pair<String, String>>()
        /** phone number -> the last code sent to it */
        private val inbox = HashMap<String, String>()

        /**
         * Sends a new 6-digit code to the options' number and hands its verification id to onCodeSent; a number not in
         * E.164 form ("+" and up to 15 digits) fails. The callbacks run on the main thread, after this call returns.
         */
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val number = options.phoneNumber
            val callbacks = options.callbacks
            val handler = Handler(Looper.getMainLooper())
            val deliver = { call: () -> Unit -> handler.post { if (options.activity?.isDestroyed != true) call() } }
            if (!E164.matches(number)) {
                deliver { callbacks.onVerificationFailed(FirebaseException("The format of the phone number provided is incorrect: $number")) }
                return
            }
            val code = "%06d".format(Random.nextInt(1_000_000))
            val verificationId = UUID.randomUUID().toString()
            sent[verificationId] = number to code
            inbox[number] = code
            // onVerificationCompleted is never called here, whereas the library calls it on
            // instant verification or an auto-retrieved SMS.
            deliver { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
            handler.postDelayed({ if (options.activity?.isDestroyed != true) callbacks.onCodeAutoRetrievalTimeOut(verificationId) },
                options.timeoutMillis)
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

        /** The last code "sent by SMS" to [phoneNumber], or null if none was. */
        @JvmStatic
        fun lastCodeSentTo(phoneNumber: String): String? = inbox[phoneNumber]

        /** The phone number that [credential] proves, or null when its id is unknown or its code wrong. */
        internal fun numberVerifiedBy(credential: PhoneAuthCredential): String? =
            sent[credential.verificationId]?.takeIf { it.second == credential.smsCode }?.first
    }
}
