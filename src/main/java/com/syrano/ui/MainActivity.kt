/*
 * Builds the app's navigation shell: a toolbar, a side drawer and a bottom bar, all bound to one
 * NavController whose graph always starts at the home destination. onCreate does the setup in a
 * fixed order. It inflates the layout, then loads remote config that can show and retitle the heat
 * map drawer item. It sends the messaging token unless the stored copy already matches and a temp
 * uid is set, then builds the graph and menus and runs the rating, in-app update and battery
 * permission checks. The drawer listener routes each item to a destination, an activity or a URL,
 * and sign-out resets the login keys in the "AppPreference" file that updateMenuItems and
 * setHeaderUsername read back.
 */
package com.syrano.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.app.common.dialog.WhoDialogFragment
import com.app.common.util.attachActivity
import com.app.common.util.detachActivity
import app.core.ui.utils.CollectionUtils.openUrl
import com.app.common.util.prepareActivity
import com.app.data.repository.NotificationUpdateObserver
import data.repository.OrderRepository
import com.app.data.repository.ProfileRepository
import com.app.helper.network.NetworkStatusUiVisibilityManager
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.mikhaellopez.ratebottomsheet.RateBottomSheet
import com.mikhaellopez.ratebottomsheet.RateBottomSheetManager
import com.syrano.data.model.GoKDirect
import com.syrano.data.model.Profile
import com.syrano.data.model.RequestUpdateNotification
import com.syrano.kkemjobs.R
import com.syrano.ui.about.AboutListActivity
import com.syrano.ui.channel.ChannelActivity
import com.syrano.ui.signup.SignupActivity
import com.squareup.moshi.Moshi
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : AppCompatActivity(){
    private lateinit var bottomNav: BottomNavigationView
    private lateinit var navView: NavigationView
    /**
     * Public and nullable so ProfileClickListener can close the drawer and navigate; both are
     * assigned in onCreate before any listener that reads them is attached.
     */
    var drawerLayout: DrawerLayout? = null
    var navController: NavController? = null
    /**
     * Opened in onCreate on "AppPreference"; is_logged_in and user_name are read by onStart,
     * updateMenuItems and the header setup, and reset by the sign-out branch.
     */
    lateinit var preference: SharedPreferences
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
    /**
     * Public so ProfileClickListener can log its click events through the same instance.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Fallback map address; replaced after a successful remote config fetch and opened when
     * nav_quarantine_map is tapped.
     */
    var heatMapUrl: String = "http://maps.example/quarantinemap"
    /**
     * Assigned in onCreate after the token listener is registered; that listener reads it only
     * when its task succeeds.
     */
    lateinit var profileRepository: ProfileRepository

    /**
     * Request code 101 is the immediate update flow started in onCreate, and 102 is
     * ChannelActivity started from the drawer.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a non-OK result from the update flow is reported; an OK result falls through with
        // no action.
        if (requestCode == 101 && resultCode != RESULT_OK) {
            println("Update flow failed! Result code: $resultCode")
        }
        if (requestCode == 102) {
            // Popping inclusively removes home and everything above it, so the following navigate
            // creates a fresh home entry instead of stacking a second one.
            navController?.popBackStack(R.id.navigation_home, true)
            navController?.navigate(R.id.navigation_home)
        }
    }

    /**
     * Back first closes an open drawer and only otherwise leaves the screen through the default
     * handling.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prepareActivity(this)
        setContentView(R.layout.activity_main)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        navView = findViewById(R.id.nav_view)
        // Taken from the synthetic layout binding, so it is the same view later referred to as
        // bottomNavigation.
        bottomNav = bottomNavigation

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        preference = getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

        firebaseRemoteConfig = Firebase.remoteConfig

        // With 3600 seconds, fetchAndActivate contacts the server at most once an hour and serves
        // cached values in between.
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 3600
        }
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        // These XML defaults answer getString until a fetched config has been activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        val updateTask: Task<Boolean> = firebaseRemoteConfig.fetchAndActivate()
        // The activity-scoped listener is dropped when the activity stops, so the menu is never
        // touched after that.
        updateTask.addOnCompleteListener(this) { task: Task<Boolean> ->
            if (task.isSuccessful) {
                // gok_direct holds a JSON object that Moshi maps onto GoKDirect; when fromJson
                // returns null, the URL falls back to the default, the item is hidden and its
                // title becomes R.string.menu_heat_map.
                val gokDirectJson: String = firebaseRemoteConfig.getString("gok_direct")
                val adapter = Moshi.Builder().build().adapter(GoKDirect::class.java)
                val obj = adapter.fromJson(gokDirectJson)
                heatMapUrl = obj?.heat_map_url ?: "http://maps.example/quarantinemap"
                // Visibility follows the enabled flag, so a config without it leaves the map item
                // hidden.
                navView.menu?.findItem(R.id.nav_quarantine_map)
                    ?.setVisible(obj?.enabled ?: false)
                navView.menu?.findItem(R.id.nav_quarantine_map)
                    ?.setTitle(obj?.menu_title_heat_map ?: getString(R.string.menu_heat_map))

            } else {
                // On failure, heatMapUrl keeps its default and the map item keeps whatever
                // visibility and title the menu already had.
                val exception = task.exception
                val message = "Remote Config Fetch failed $exception"
                Timber.d(message)
            }
        }

        FirebaseMessaging.getInstance().token.addOnSuccessListener{
            val freshToken : String = it

            val preferenceTo = this.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            val repo = profileRepository

            // The token is already registered once it is stored and a user id has been assigned
            val instanceIdSent = if (preferenceTo.getString("firebase_instance_id", "0").equals(freshToken)){
                !preferenceTo.getString("temp_uid", "0").equals("0")
            }else{
                false
            }

            // Example: the stored id equals the fresh token but temp_uid is still the default "0",
            // so instanceIdSent is false and the token is sent again.
            if(!instanceIdSent){
                // A missing temp_uid also becomes "0", so the request always carries a non-null
                // uid.
                val uid = preferenceTo.getString("temp_uid", "0")?:"0"
                val profileDto = RequestUpdateNotification(uid, freshToken)
                val notifObs = repo.apiService.updateNotification("https://web.company.example/update_notification", profileDto)
                notifObs.subscribeWith(NotificationUpdateObserver(preferenceTo, freshToken))
            }
        }
        drawerLayout = findViewById(R.id.drawer_layout)
        // Needs setContentView first, because nav_host_fragment must already exist in the view
        // tree.
        navController = findNavController(R.id.nav_host_fragment)

        // The start destination is forced to navigation_home before setGraph, whatever the XML
        // graph declares; null means no start arguments.
        navController?.navInflater?.inflate(R.navigation.mobile_navigation)?.let { navGraph ->
            navGraph.startDestination = R.id.navigation_home
            navController?.setGraph(navGraph, null)
        }

        // The menu must exist before setupWithNavController binds it and before the badge lookup
        // on bottom_nav_store.
        bottomNav.inflateMenu(R.menu.bottom_nav)

        val appBarConfiguration = AppBarConfiguration(setOf(
            R.id.nav_home, R.id.nav_bookmark, R.id.nav_service, R.id.nav_my_orders, R.id.nav_my_service,
            R.id.nav_settings, R.id.nav_notification), drawerLayout)

        // Passing the drawer makes the toolbar show the drawer icon on the graph's start
        // destination and an Up arrow elsewhere.
        setupActionBarWithNavController(navController!!, drawerLayout)
        bottomNavigation.setupWithNavController(navController!!)
        nav_view.setupWithNavController(navController!!)
        bottomNavigation.setupWithNavController(navController!!)

        // The bottom bar starts hidden and only appears when setHomeMode(true) is called.
        bottomNavigation.visibility = View.GONE

        val channelMenuItem = navView.menu?.findItem(R.id.nav_channels)
        // These items start hidden; their listener branches run only if they are later made
        // visible.
        navView.menu?.findItem(R.id.nav_my_orders)?.setVisible(false)
        navView.menu?.findItem(R.id.nav_service)?.setVisible(false)
        navView.menu?.findItem(R.id.nav_my_service)?.setVisible(false)
        navView.menu?.findItem(R.id.nav_web)?.setTitle("")?.setVisible(false)
        // Sets signup and signout visibility to match the current login state.
        updateMenuItems()
        // This listener replaces the one setupWithNavController installed on the drawer, so every
        // destination item needs its own navigate call below.
        navView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                var urlVar = ""
                when (item.itemId) {
                    R.id.nav_home -> {
                        navController?.navigate(R.id.navigation_home)
                    }
                    R.id.nav_signup -> {
                        val intent = Intent(this@MainActivity, SignupActivity::class.java)
                        startActivity(intent)
                    }
                    // Sign-out clears the Firebase session, resets the login keys and flags
                    // user_changed. It then discards all view models holding the old user's state,
                    // deletes stored orders, blanks the header and hides the signout item.
                    R.id.nav_signout -> {
                        FirebaseAuth.getInstance().signOut()
                        // apply updates the in-memory values at once, so updateMenuItems below
                        // already reads is_logged_in as false.
                        preference.edit()
                            .putBoolean("is_logged_in", false)
                            .putString("user_id_logged", "")
                            .putString("user_name", "")
                            .putBoolean("is_ex_clusive", false)
                            .putBoolean("user_changed", true)
                            .apply()
                        viewModelStore.clear()
                        // The deletion runs in a coroutine tied to the activity lifecycle, so it
                        // is cancelled if the activity is destroyed first.
                        lifecycleScope.launch{ OrderRepository(this@MainActivity).deleteAll() }
                        setHeaderUsername("")
                        updateMenuItems()
                    }
                    R.id.nav_bookmark -> {
                        navController?.navigate(R.id.navigation_bookmark)
                    }
                    R.id.nav_settings -> {
                        navController?.navigate(R.id.navigation_settings)
                    }
                    R.id.nav_notification -> {
                        navController?.navigate(R.id.navigation_notifications)
                    }
                    R.id.nav_about -> {
                        val bundle = Bundle()
                        this@MainActivity.firebaseAnalytics.logEvent("nav_menu_about", bundle)
                        val intent = Intent(this@MainActivity, AboutListActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_who_alert -> {

                        this@MainActivity.showWhoDialog()
                    }
                    R.id.nav_rate_us -> {
                        val bundle = Bundle()
                        this@MainActivity.firebaseAnalytics.logEvent("nav_menu_rate_us", bundle)
                        startActivity(
                                Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id" + "=" + getPackageName())
                                )
                        )
                    }
                    R.id.nav_tell_a_friend -> {
                        this@MainActivity.shareApp()
                    }
                    R.id.nav_channels -> {
                        val bundle = Bundle()
                        this@MainActivity.firebaseAnalytics.logEvent("nav_menu_category", bundle)
                        // Request code 102 is matched in onActivityResult, which rebuilds the home
                        // screen when the channel screen returns.
                        startActivityForResult(Intent(this@MainActivity, ChannelActivity::class.java), 102)
                    }
                    R.id.nav_service -> {
                        navController?.navigate(R.id.navigation_service)
                    }
                    R.id.nav_my_service -> {
                        navController?.navigate(R.id.navigation_myservice)
                    }
                    R.id.nav_my_orders -> {
                        navController?.navigate(R.id.navigation_myorder)
                    }
                    R.id.nav_quarantine_map -> {
                        urlVar = heatMapUrl
                        openUrl(this@MainActivity, urlVar)
                    }
                    R.id.nav_privacy_policy -> {
                        urlVar = "https://company.example/x/privacy-policy.html"
                        openUrl(this@MainActivity, urlVar)
                    }
                    R.id.nav_web -> {
                        openUrl(this@MainActivity, urlVar)
                    }
                }
                // Every item closes the drawer, and returning true marks the tapped item as
                // selected.
                drawerLayout?.closeDrawer(GravityCompat.START)
                return true
            }
        })

        // The header image and name both lead to the profile screen, distinguished only by the
        // kind values 0 and 1.
        navView.getHeaderView(0)?.findViewById<ImageView>(R.id.imageViewProfile)?.setOnClickListener(
                ProfileClickListener(
                        0,
                        this@MainActivity
                )
        )
        navView.getHeaderView(0)?.findViewById<TextView>(R.id.textViewName)?.setOnClickListener(
                ProfileClickListener(
                        1,
                        this@MainActivity
                )
        )

        // Example: user_name "X" shows "Welcome X", and an empty name leaves the header blank;
        // onStart repeats this on each start.
        if (preference.getBoolean("is_logged_in", false)) {
            val welcomeUserMsg = if (preference.getString("user_name", "")!!.isNotEmpty()) {
                "Welcome " + preference.getString("user_name", "")
            } else {
                ""
            }
            setHeaderUsername(welcomeUserMsg)

        }

        profileRepository = ProfileRepository(this)
        // Observed with the activity as owner, so updates stop when it is destroyed; only a
        // non-null profile writes its name into textViewName.
        profileRepository.profileLiveData
                .observe(this, { output: Profile? ->
                    if (output != null) {
                        getNavView().getHeaderView(0)?.findViewById<ImageView>(R.id.imageViewProfile)
                        output.photo_privacy.equals("Public")
                        getNavView().getHeaderView(0)?.findViewById<TextView>(R.id.textViewName)?.setText(output.name)

                    }
                })

        // Paired with detachActivity in onDestroy.
        attachActivity(this)

        // Ask for a rating once the install age and launch count thresholds are reached
        RateBottomSheetManager(this)
            .setInstallDays(10)
            .setLaunchTimes(2)
            .setRemindInterval(2)
            .setShowAskBottomSheet(true)
            .setShowLaterButton(true)
            .setShowCloseButtonIcon(false)
            .setDebugForceOpen(false)
            .monitor()
        // Runs after monitor() has applied the thresholds above, so those conditions decide
        // whether the sheet appears.
        RateBottomSheet.showRateBottomSheetIfMeetsConditions(this)

        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Failures of the update check are only printed, and startup continues.
        appUpdateInfoTask.addOnFailureListener { it.printStackTrace() }
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // An immediate update starts only when one is available and that type is allowed;
                // its result comes back under code 101.
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 101)
            }
        }

        val rootView = findViewById<View>(android.R.id.content)
        // The battery optimization permission is checked only from API 23 (M) on, where runtime
        // permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    == PackageManager.PERMISSION_DENIED) {
                // When a rationale is due, the request waits for the user to tap GRANT on the
                // snackbar; otherwise it is made at once, both with code 100.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                    val snacky = Snackbar.make(
                            rootView,
                            "",
                            Snackbar.LENGTH_LONG)
                    snacky.setAction("GRANT") {
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS),
                                100)
                    }
                    snacky.show()
                } else {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS),
                            100)
                }
            }
        }
        val badge = bottomNav.getOrCreateBadge(R.id.bottom_nav_store)
        // Clearing the number leaves the badge as a plain dot on the store tab.
        badge.clearNumber()
        badge.setVisible(true)

        val mMenuItem = navView.menu?.findItem(R.id.nav_emergency)
        // The emergency item's title is the extended FAB text with " Button" appended.
        mMenuItem?.setTitle(getString(R.string.extended_fab_text) + " Button")

    }

    override fun onResume() {
        super.onResume()
        val rootView: View = findViewById(android.R.id.content)
        // android.R.id.content is a FrameLayout, so the cast to ViewGroup holds.
        val fragmentLayout = rootView as ViewGroup
        // Shows a snackbar while there is no internet connection
        val instanceOfMessageLayout = NetworkStatusUiVisibilityManager(
                this,
                fragmentLayout,
                true,
                "No active Internet connection!",
                "You have turned on the airplane mode!",
                "Settings", false, "OK", null
        )
        instanceOfMessageLayout.connectionListener = null
    }

    /**
     * Building the configuration from the graph and the drawer opens the drawer on the start
     * destination and navigates up elsewhere; super handles the case where navigateUp returns
     * false.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        val appBarConfiguration = AppBarConfiguration(navController.graph, drawer_layout)
        return (navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp())
    }

    /**
     * Logs who_health, then shows the dialog with an empty argument bundle under the tag
     * who_dialog_fragment.
     */
    fun showWhoDialog(){
        val bundle = Bundle()
        firebaseAnalytics.logEvent("who_health", bundle)
        WhoDialogFragment()
        val whoDialog = WhoDialogFragment()
        val bundle1 = Bundle()
        whoDialog.setArguments(bundle1)
        whoDialog.show(supportFragmentManager, "who_dialog_fragment")
    }

    /** StoreFragment's mode: the bottom navigation shows and the drawer is unlocked. */
    fun setHomeMode(enabled: Boolean) {
        bottomNav.visibility = if (enabled) View.VISIBLE else View.GONE
        setDrawerLocked(!enabled)
    }

    /**
     * Public accessors so callers outside the activity reach the same views that onCreate
     * configured.
     */
    fun getBottomNav (): BottomNavigationView{
        return bottomNav
    }
    fun getNavView (): NavigationView{
        return navView
    }
    /**
     * Posted to the NavigationView's queue so the menu changes apply after pending layout work;
     * signup is always hidden, and signout mirrors is_logged_in.
     */
    fun updateMenuItems() {
        navView.post {
            getNavView().menu?.findItem(R.id.nav_signup)?.setVisible(false)
            getNavView().menu?.findItem(R.id.nav_signout)?.setVisible(preference.getBoolean("is_logged_in", false))
        }
    }

    /**
     * true locks the drawer closed and false unlocks it, so the drawer cannot be swiped open while
     * locked.
     */
    fun setDrawerLocked(locked: Boolean) {
        val lockMode = if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        drawerLayout?.setDrawerLockMode(lockMode)
    }

    /**
     * Also posted; this writes textViewUsername, a different view from the textViewName that the
     * profile observer fills.
     */
    fun setHeaderUsername(text: String) {
        navView.post {
            getNavView().getHeaderView(0)?.findViewById<TextView>(R.id.textViewUsername)?.setText(text)
        }
    }

    /**
     * Logs app_share, then opens a chooser titled "Invite With:" for a plain-text invite that
     * starts with "Hello," and uses the app name as subject.
     */
    private fun shareApp() {
        firebaseAnalytics.logEvent("app_share", Bundle())
        val content = "Hello, \n" + getString(R.string.content_invite)
        val sharingIntent = ShareCompat.IntentBuilder(this)
            .setType("text/plain")
            .setText(content)
            .setSubject(getString(R.string.app_name))
            .setChooserTitle("Invite With:")
            .createChooserIntent()
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(sharingIntent)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The "main" tag pairs this call with attachActivity(this) in onCreate.
        detachActivity(this, "main")
    }

    /**
     * Runs on every return to the foreground, for example after SignupActivity closes, so the menu
     * and header reflect login changes made elsewhere.
     */
    override fun onStart() {
        super.onStart()
        updateMenuItems()
        val userName = preference.getString("user_name", "")
        // Example: user_name "X" gives "Welcome X"; an empty name gives an empty header.
        setHeaderUsername(if (userName!!.isNotEmpty()) "Welcome $userName" else "")
    }

}
