// Stand-in for Firebase Authentication's PhoneAuthCredential (com.google.firebase.auth), not the real library.
package com.google.firebase.auth

/** A verification id and the code the user entered for it. */
class PhoneAuthCredential internal constructor(internal val verificationId: String, val smsCode: String?)
