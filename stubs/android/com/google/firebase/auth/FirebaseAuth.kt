// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase.auth), not the real library: it signs in
// with the codes that the PhoneAuthProvider stand-in sent.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseAuth private constructor() {

    /** Succeeds when the credential's code is the one sent for its verification id; fails otherwise. */
    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        PhoneAuthProvider.numberVerifiedBy(credential)
            ?: return Tasks.forException(FirebaseException("The verification code is invalid."))
        return Tasks.forResult(object : AuthResult {})
    }

    /**
     * Does nothing here, whereas the library clears its signed-in user.
     */
    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
