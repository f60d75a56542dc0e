package com.syrano.ui.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.ui.utils.CollectionUtils
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil

@RunWith(AndroidJUnit4::class)
class ChannelActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @After
    fun tearDown() = TestServer.stop(server)

    private val MainActivity.home get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    /** Starts the channel screen and waits for the server's channels to be listed. */
    private fun start(intent: Intent = Intent(context, ChannelActivity::class.java)): Pair<ChannelActivity, List<CheckBox>> {
        val activity = Robolectric.buildActivity(ChannelActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.channelList)
        idleUntil("channels listed") { list.childCount == 3 }
        return activity to (0 until 3).map { list.getChildAt(it) as CheckBox }
    }

    @Test
    fun anEmptyDatabaseListsTheServersChannels() {
        val (activity, rows) = start()
        assertEquals(listOf("Government Jobs", "IT Jobs", "Skill Training"), rows.map { it.text.toString() })
        assertEquals(listOf("app_get_channels"), server.requests)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.channelProgress).visibility)
    }

    @Test
    fun theTwoPickedChannelsAreStoredAndTheFirstRunOpensMain() {
        val (activity, rows) = start(Intent(context, ChannelActivity::class.java).putExtra("isFirstTime", true))
        rows[0].performClick()
        rows[1].performClick()
        activity.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(listOf("1", "2"), CollectionUtils.getChannels(context))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backInMainTheHomeIsRebuiltAndTheFeedRefreshesForTheNewChannels() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.home
        assertTrue(main.getNavView().menu.performIdentifierAction(R.id.nav_channels, 0))
        val channels = shadowOf(main).nextStartedActivityForResult
        val (activity, rows) = start(channels.intent)
        assertFalse("no channels, no feed", "app_get_queues" in server.requests)
        rows[0].performClick()
        rows[1].performClick()
        activity.findViewById<View>(R.id.btnDone).performClick()
        // the home screen's preference listener refreshes the feed at once
        idleUntil("feed refreshed") { "app_get_queues" in server.requests }

        shadowOf(main).receiveResult(channels.intent, shadowOf(activity).resultCode, null)
        idleUntil("the posts of channels 1 and 2") {
            main.home !== home && main.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 4
        }
        assertEquals(R.id.navigation_home, main.navController!!.currentDestination!!.id)
    }
}
