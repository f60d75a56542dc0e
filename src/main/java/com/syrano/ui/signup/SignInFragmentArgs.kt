/*
 * Rebuilds the isLoggedIn navigation argument from a Bundle, falling back to false when the key is
 * absent, and holds it as an immutable value.
 */
package com.syrano.ui.signup

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of SignInFragment's destinations, in the shape Safe Args generates. */
data class SignInFragmentArgs(val isLoggedIn: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignInFragmentArgs {
            bundle.setClassLoader(SignInFragmentArgs::class.java.classLoader)
            return SignInFragmentArgs(if (bundle.containsKey("isLoggedIn")) bundle.getBoolean("isLoggedIn") else false)
        }
    }
}
