/*
 * Gives activities typed getters for activity_main's drawer, bottom navigation and navigation
 * view. Each read calls findViewById again, so it works only after that layout is the content
 * view.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.syrano.kkemjobs.R

// The view accessors of activity_main, by hand: the Kotlin Android Extensions plugin is gone from Kotlin 1.9.
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.bottomNavigation: BottomNavigationView get() = findViewById(R.id.bottomNavigation)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
