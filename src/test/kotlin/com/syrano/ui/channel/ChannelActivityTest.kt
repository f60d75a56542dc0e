/*
 * Drives the channel picker and the main screen under Robolectric, against a stub server that is
 * started fresh for each test and stopped after it. The start helper builds the picker and waits
 * until its list shows three checkbox rows, which each test then clicks or reads. A choice is
 * saved in the "channels" string set of the AppPreference file. The picker writes that set and the
 * home feed reads it, so the third test follows it from one activity to the other and checks the
 * feed and the saved posts that result.
 */
package com.syrano.ui.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.paging.LivePagedListBuilder
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.ui.utils.CollectionUtils
import app.feed.queue.QueueAdapter
import com.syrano.data.local.AppDatabase
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
    /**
     * The application context, which the built activities and the preference writes share, so all
     * of them use the same AppPreference file.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Each test gets a new server, so server.requests starts empty and the exact-list
        // assertions below hold.
        server = TestServer.start()
    }

    @After
    fun tearDown() = TestServer.stop(server)

    /**
     * The fragment that the main navigation host shows at the moment. It is read again on each
     * access, so an identity check can tell a rebuilt home from the old one.
     */
    private val MainActivity.home get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment

    /** Starts the channel screen and waits for the server's channels to be listed. */
    private fun start(intent: Intent = Intent(context, ChannelActivity::class.java)): Pair<ChannelActivity, List<CheckBox>> {
        // setup() takes the picker through create, start and resume, so it has already asked for
        // channels when the wait begins.
        val activity = Robolectric.buildActivity(ChannelActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.channelList)
        // Three is the stub server's channel count. The wait ends only when every row is laid out,
        // so getChildAt finds each of them.
        idleUntil("channels listed") { list.childCount == 3 }
        return activity to (0 until 3).map { list.getChildAt(it) as CheckBox }
    }

    @Test
    fun anEmptyDatabaseListsTheServersChannels() {
        val (activity, rows) = start()
        assertEquals(listOf("Government Jobs", "IT Jobs", "Skill Training"), rows.map { it.text.toString() })
        // With an empty database the picker makes exactly one request, and it is for the channel
        // list.
        assertEquals(listOf("app_get_channels"), server.requests)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.channelProgress).visibility)
    }

    @Test
    fun theTwoPickedChannelsAreStoredAndTheFirstRunOpensMain() {
        // The isFirstTime extra selects the first-run path, where finishing the picker also starts
        // MainActivity.
        val (activity, rows) = start(Intent(context, ChannelActivity::class.java).putExtra("isFirstTime", true))
        rows[0].performClick()
        rows[1].performClick()
        activity.findViewById<View>(R.id.btnDone).performClick()
        // Rows 0 and 1 were switched on, and Done stores their ids in list order.
        assertEquals(listOf("1", "2"), CollectionUtils.getChannels(context))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backInMainTheHomeIsRebuiltWithThePostsOfTheNewChannelsOnly_aSavedPostStaysSaved() {
        // commit() writes the file at once, so the choice is already there when MainActivity reads
        // it during setup.
        context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE).edit().putStringSet("channels", setOf("1")).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.home
        // Lists the post ids in the adapter's current paged list. The result is null until the
        // first page arrives, so the polls compare it with a whole list.
        val feed = { (main.findViewById<RecyclerView>(R.id.recyclerView).adapter as QueueAdapter).currentList?.map { it._id } }
        idleUntil("the posts of channel 1") { feed() == listOf("102", "101") }
        val queues = AppDatabase.getInstance(context).queueDao()
        // Bookmarks a post of channel 1 in the local database before that channel is dropped, so
        // the test can check that the bookmark survives the change.
        runBlocking { queues.toggleBookmark("101") }
        assertTrue(main.getNavView().menu.performIdentifierAction(R.id.nav_channels, 0))
        // The drawer item starts the picker for a result. Its intent is reused to build the
        // picker, so the result can later be handed back to main.
        val channels = shadowOf(main).nextStartedActivityForResult
        val (activity, rows) = start(channels.intent)
        rows[0].performClick() // Government Jobs picked
        rows[1].performClick() // IT Jobs dropped
        activity.findViewById<View>(R.id.btnDone).performClick()
        // the home screen's preference listener refreshes the feed at once
        idleUntil("feed refreshed") { server.requests.count { it == "app_get_queues" } == 2 }

        // Robolectric does not pass the picker's result back on its own. Handing it to main here
        // is what starts the home rebuild.
        shadowOf(main).receiveResult(channels.intent, shadowOf(activity).resultCode, null)
        // The identity check requires a new home fragment, not only a refreshed feed in the old
        // one.
        idleUntil("the posts of channel 2 only") { main.home !== home && feed() == listOf("104", "103") }
        assertEquals(R.id.navigation_home, main.navController!!.currentDestination!!.id)
        // done with no channel picked: the rebuilt home shows the empty state
        context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE).edit().putStringSet("channels", emptySet()).commit()
        // Handing over an OK result again runs the rebuild once more, now with the empty
        // preference.
        shadowOf(main).receiveResult(channels.intent, Activity.RESULT_OK, null)
        idleUntil("no posts") { main.findViewById<ViewGroup>(R.id.frameNoFeeds).childCount == 1 }
        // A paged list of bookmarked posts, 20 per page. observeForever keeps it loading without a
        // lifecycle owner.
        val saved = LivePagedListBuilder(queues.getBookmarkedQueues(), 20).build().also { it.observeForever {} }
        idleUntil("the saved post") { saved.value?.map { it._id } == listOf("101") }
    }
}
