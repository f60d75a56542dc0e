// Stand-in for Firebase Authentication's AuthResult (com.google.firebase.auth), not the real library.
package com.google.firebase.auth

/** What a successful sign-in completes its task with. */
interface AuthResult
