/*
 * Opens the profile screen from the drawer header: kinds 0 and 1 both log nav_menu_profile,
 * navigate through the activity's controller and close the drawer, while any other kind does
 * nothing.
 */
package com.syrano.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat

import com.syrano.kkemjobs.R

/**
 * Needs the activity's analytics, navController and drawerLayout to be set before any click
 * arrives.
 */
class ProfileClickListener(val kind: Int, val activity: MainActivity) : View.OnClickListener {
	override fun onClick(view: View) {
		when (kind) {

			0 -> {
			    val bundle = Bundle()
                activity.firebaseAnalytics.logEvent("nav_menu_profile", bundle)
				activity.navController?.navigate(R.id.navigation_profile)
				activity.drawerLayout?.closeDrawer(GravityCompat.START)
            }

            1 -> {
                val bundle = Bundle()
                activity.firebaseAnalytics.logEvent("nav_menu_profile", bundle)
                activity.navController?.navigate(R.id.navigation_profile)
                activity.drawerLayout?.closeDrawer(GravityCompat.START)
            }
        }
    }
}
