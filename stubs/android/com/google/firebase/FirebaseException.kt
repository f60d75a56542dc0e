// Stand-in for Firebase's com.google.firebase.FirebaseException, not the real library.
package com.google.firebase

/** A failure that a Firebase stand-in reports to its caller. */
open class FirebaseException(message: String) : Exception(message)
