/*
 * Starts MainActivity under Robolectric with a stub server and checks the navigation drawer, the
 * bottom bar, the drawer header and a remote-config menu item. It also checks the device token
 * upload and the offline snackbar. start builds and sets up a new activity each call, then idles
 * the main looper. tap opens the drawer without animation, fires a menu item, steps the drawer
 * shut and returns any activity that was started. orders counts the orders table. Preferences
 * written before start are read by the new activity, so the tests set them first.
 */
package com.syrano.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Order
import com.syrano.kkemjobs.R
import com.syrano.ui.about.AboutListActivity
import com.syrano.ui.channel.ChannelActivity
import com.syrano.ui.signup.SignupActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @After
    fun tearDown() {
        // Publishing null for gok_direct clears any map config a test published, so it does not
        // carry over to the next test.
        FirebaseRemoteConfig.publish("gok_direct", null)
        TestServer.stop(server)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup drives the activity to resumed, and idling afterwards runs the work it posted.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The count runs on the IO dispatcher because Room refuses queries on the main thread.
     */
    private fun orders() = runBlocking(Dispatchers.IO) {
        AppDatabase.getInstance(context).query("SELECT COUNT(*) FROM orders", null).use { it.moveToFirst(); it.getInt(0) }
    }

    private val MainActivity.menu get() = getNavView().menu
    private fun MainActivity.header(id: Int) = getNavView().getHeaderView(0).findViewById<TextView>(id)

    /** No frames are drawn here: runs the drawer's closing slide by hand. */
    private fun MainActivity.drawerClosed(): Boolean {
        // Twenty rounds of a scroll step, with 20 ms each, give the slide 400 ms to finish.
        repeat(20) { drawerLayout!!.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        return !drawerLayout!!.isDrawerOpen(GravityCompat.START)
    }

    /** Taps a drawer item with the drawer open; the drawer closes. Answers the activity that it started, if any. */
    private fun MainActivity.tap(item: Int): ShadowActivity.IntentForResult? {
        // Clearing first means a tap that starts nothing returns null, not an activity started
        // earlier.
        shadowOf(this).clearNextStartedActivities()
        drawerLayout!!.openDrawer(GravityCompat.START, false)
        // performIdentifierAction returns false if nothing handled the item, which fails the test.
        assertTrue(menu.performIdentifierAction(item, 0))
        assertTrue(drawerClosed())
        return shadowOf(this).nextStartedActivityForResult
    }

    @Test
    fun theAppStartsAtHomeWithTheDrawerAndBottomBarSetUp() {
        var activity = start()
        assertEquals(R.id.navigation_home, activity.navController!!.currentDestination!!.id)
        assertEquals(View.GONE, activity.getBottomNav().visibility)
        val badge = activity.getBottomNav().getBadge(R.id.bottom_nav_store)!!
        // The store badge is shown as a dot, without a number.
        assertTrue(badge.isVisible && !badge.hasNumber())
        assertEquals("Emergency Button", activity.menu.findItem(R.id.nav_emergency).title)
        // remote config defaults: the quarantine map stays hidden
        assertFalse(activity.menu.findItem(R.id.nav_quarantine_map).isVisible)
        // Signed out, both sign-up and sign-out are hidden.
        assertFalse(activity.menu.findItem(R.id.nav_signup).isVisible)
        assertFalse(activity.menu.findItem(R.id.nav_signout).isVisible)
        assertEquals(null, activity.findViewById<View>(com.google.android.material.R.id.snackbar_text))

        preferences.edit().putBoolean("is_logged_in", true).commit()
        // A second activity reads the signed-in flag: sign-out now shows, and sign-up stays
        // hidden.
        activity = start()
        assertFalse(activity.menu.findItem(R.id.nav_signup).isVisible)
        assertTrue(activity.menu.findItem(R.id.nav_signout).isVisible)
    }

    @Test
    fun eachDrawerItemDoesWhatItsBranchSays() {
        val activity = start()
        // Each pair is a drawer item and the destination it must navigate to. Home comes last,
        // which returns to the start.
        for ((item, destination) in listOf(
            R.id.nav_bookmark to R.id.navigation_bookmark, R.id.nav_settings to R.id.navigation_settings,
            R.id.nav_notification to R.id.navigation_notifications, R.id.nav_service to R.id.navigation_service,
            R.id.nav_my_service to R.id.navigation_myservice, R.id.nav_my_orders to R.id.navigation_myorder,
            R.id.nav_home to R.id.navigation_home
        )) {
            activity.tap(item)
            assertEquals(destination, activity.navController!!.currentDestination!!.id)
        }
        assertEquals(SignupActivity::class.java.name, activity.tap(R.id.nav_signup)!!.intent.component!!.className)
        val about = activity.tap(R.id.nav_about)!!.intent
        assertEquals(AboutListActivity::class.java.name, about.component!!.className)
        // The about intent starts the about screen, whose first content view holds the name and
        // version text.
        val shown = Robolectric.buildActivity(AboutListActivity::class.java, about).setup().get()
        assertEquals("Job Updates\nVersion 1.0", (shown.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString())
        val market = activity.tap(R.id.nav_rate_us)!!.intent
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.syrano.kkemjobs", market.action to market.dataString)
        // Tell a friend starts a chooser wrapping an intent whose text is a greeting plus the
        // invite string.
        val chooser = activity.tap(R.id.nav_tell_a_friend)!!.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Hello, \n" + activity.getString(R.string.content_invite),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("https://company.example/x/privacy-policy.html", activity.tap(R.id.nav_privacy_policy)!!.intent.dataString)
        // The alert item starts no activity; instead it adds a dialog fragment under the tag
        // checked next.
        assertEquals(null, activity.tap(R.id.nav_who_alert))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("who_dialog_fragment")!!.isAdded)

        // channels: for result 102 (its return: ChannelActivityTest)
        val channels = activity.tap(R.id.nav_channels)!!
        assertEquals(ChannelActivity::class.java.name to 102, channels.intent.component!!.className to channels.requestCode)
    }

    @Test
    fun theHeaderWelcomesTheSignedInUserOpensTheProfileAndSignOutClearsIt() {
        preferences.edit().putBoolean("is_logged_in", true).putString("user_id_logged", "1")
            .putString("user_name", "Anu").putBoolean("is_ex_clusive", true).commit()
        // An order is stored so that sign-out can be seen deleting it.
        runBlocking { AppDatabase.getInstance(context).orderDao().insert(listOf(Order(orderId = "9"))) }
        val activity = start()
        assertEquals(1, orders())
        // The header name appears once the profile for user 1 has been fetched from the server.
        idleUntil("profile") { activity.header(R.id.textViewName).text == "Anu" }
        assertEquals("Welcome Anu", activity.header(R.id.textViewUsername).text)

        // the image and the name open the profile and close the drawer; back closes an open drawer first
        for (view in listOf(R.id.imageViewProfile, R.id.textViewName)) {
            activity.drawerLayout!!.openDrawer(GravityCompat.START, false)
            activity.getNavView().getHeaderView(0).findViewById<View>(view).performClick()
            assertTrue(activity.drawerClosed())
            assertEquals(R.id.navigation_profile, activity.navController!!.currentDestination!!.id)
            // Popping returns to the previous destination before the next view is tried.
            activity.navController!!.popBackStack()
        }
        activity.drawerLayout!!.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertTrue(activity.drawerClosed())
        // Back with the drawer open only closes the drawer; the activity does not finish.
        assertFalse(activity.isFinishing)

        activity.tap(R.id.nav_signout)
        idleUntil("orders deleted") { orders() == 0 }
        // Sign-out resets these keys: logged out, the id and name emptied, the exclusive flag off
        // and user_changed set.
        assertEquals(listOf(false, "", "", false, true), listOf(preferences.getBoolean("is_logged_in", true),
            preferences.getString("user_id_logged", null), preferences.getString("user_name", null),
            preferences.getBoolean("is_ex_clusive", true), preferences.getBoolean("user_changed", false)))
        // The header greeting is cleared, and sign-out is hidden again.
        assertEquals("", activity.header(R.id.textViewUsername).text.toString())
        assertFalse(activity.menu.findItem(R.id.nav_signout).isVisible)
    }

    @Test
    fun aPublishedMapConfigShowsTheQuarantineMapItem() {
        // An enabled config with a map address and a title shows the item under that title, and
        // tapping it opens that address.
        FirebaseRemoteConfig.publish("gok_direct",
            """{"enabled":true,"heat_map_url":"https://maps.example/kerala","menu_title_heat_map":"Hotspots"}""")
        val activity = start()
        val item = activity.menu.findItem(R.id.nav_quarantine_map)
        assertTrue(item.isVisible)
        assertEquals("Hotspots", item.title)
        assertEquals("https://maps.example/kerala", activity.tap(R.id.nav_quarantine_map)!!.intent.dataString)
    }

    @Test
    fun theDeviceTokenIsSentOnceWithTheStoredUserId() {
        start()
        val token = FirebaseMessaging.getInstance().token.result
        // The token from FirebaseMessaging is stored once the server answers, and the server keeps
        // it with the temp_uid that was sent.
        idleUntil("token stored") { preferences.getString("firebase_instance_id", null) == token }
        val uid = preferences.getString("temp_uid", "0")
        assertEquals(listOf(mapOf("temp_uid" to uid, "token" to token)), TestServer.data(server)["devices"])
        // stored with a user id: nothing is sent again
        start()
        Thread.sleep(300)
        idle()
        assertEquals(1, server.requests.count { it == "update_notification" })
    }

    @Test
    fun withoutConnectionTheSnackbarShowsOnResume() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network is off before start, so the check on resume sees no connection.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        val activity = start()
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("No active Internet connection!", text.text.toString())
    }
}
