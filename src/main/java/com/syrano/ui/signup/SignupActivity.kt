/*
 * Sets the activity_signup layout and makes its toolbar the action bar, so the theme must not give
 * the window an action bar of its own.
 */
package com.syrano.ui.signup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syrano.kkemjobs.R

/** Hosts SignInFragment with isLoggedIn = true (the default of its destination in signup_navigation). */
class SignupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
}
