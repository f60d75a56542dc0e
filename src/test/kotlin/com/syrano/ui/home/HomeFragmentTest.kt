/*
 * Exercises the home feed inside MainActivity under Robolectric. The tests cover the row types,
 * refresh, sharing, bookmarks, links, documents, navigation, the emergency button, the closed-shop
 * notice and ordering. Each test calls start, which launches a stub server whose data map the edit
 * lambda may change, writes the chosen channels to AppPreference, builds the activity and waits
 * for the seven posts. The row helpers scroll a post into view and return its bound item view.
 * settle, click and started advance the main looper, so queued and delayed work runs before each
 * assertion. swapServer replaces the server partway through a test while the app's local database
 * is kept, so the next fetch sees the new data.
 */
package com.syrano.ui.home

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.core.ui.dialogs.QueueMoreBottomSheet
import app.core.ui.dialogs.ShareBottomSheet
import app.feed.queue.QueueAdapter
import app.ui.media.items.VideoCuePlayerListener
import com.github.islamkhsh.CardSliderViewPager
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.syrano.gallery.widget.ProgressWheel
import com.syrano.kkemjobs.R
import com.syrano.ui.MainActivity
import com.syrano.ui.store.StoreViewModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil
import testutil.tap
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class HomeFragmentTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Throws if the activity has no navigation controller yet.
     */
    private val nav get() = activity.navController!!
    /**
     * Looked up on each access, so it follows a home fragment that navigation has recreated. The
     * cast fails if another destination is showing.
     */
    private val home get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment as HomeFragment
    private val recycler get() = activity.findViewById<RecyclerView>(R.id.recyclerView)
    private val adapter get() = recycler.adapter as QueueAdapter

    @After
    fun tearDown() = TestServer.stop(server)

    /** MainActivity with these channels chosen (and their 7 posts listed). */
    private fun start(channels: Set<String> = setOf("1", "2", "3"), edit: (MutableMap<String, Any?>) -> Unit = {}) {
        // The edit lambda changes the server's data map before the server answers anything.
        server = TestServer.start(edit)
        // Mode 0 is private mode. commit() writes at once, so MainActivity reads these channels
        // during setup.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("AppPreference", 0).edit().putStringSet("channels", channels).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // All three channels together hold seven posts. With no channels there are no rows to wait
        // for, so the test only lets the looper run for a while.
        if (channels.isNotEmpty()) idleUntil("posts", 30_000) { recycler.adapter?.itemCount == 7 } else settle()
        // nextStartedActivity removes each intent as it reads it. This loop drains the activities
        // that start-up launched, so started() later returns only intents caused by the test.
        while (shadowOf(activity).nextStartedActivity != null) Unit // MainActivity's own start-up requests
    }

    /** The server answers from new data from now on (the app's database stays). */
    private fun swapServer(edit: (MutableMap<String, Any?>) -> Unit) {
        server.stop()
        server = TestServer.start(edit)
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, including
     * posts delayed by up to that long.
     */
    private fun settle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun row(id: String): View {
        // indexOfFirst gives -1 for an unknown id, and then the holder lookup below throws.
        val position = adapter.currentList!!.indexOfFirst { it._id == id }
        // The recycler has holders only for positions that are laid out, so the row is scrolled
        // into view and the layout is allowed to run first.
        recycler.scrollToPosition(position)
        settle()
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(id: String, view: Int) = row(id).findViewById<View>(view).performClick().also { settle() }

    private fun started(): Intent {
        // peekNextStartedActivity checks without removing. The next call removes the intent, so
        // each call of started() consumes one intent.
        idleUntil("an activity started") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The share actions start a chooser, and the intent being shared is wrapped inside it under
     * EXTRA_INTENT.
     */
    private fun Intent.inner() = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test
    fun theFeedShowsNoPostsWithoutChannelsThenEachRowTypeRefreshesAndHintsNewPosts() {
        start(emptySet())
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.frameNoFeeds).childCount)
        assertEquals(View.GONE, recycler.visibility)
        // When no channels are chosen, the feed is never requested at all.
        assertFalse("app_get_queues" in server.requests)
        // Writing the preference while the screen is running is enough for the home screen to load
        // the posts.
        activity.getSharedPreferences("AppPreference", 0).edit().putStringSet("channels", setOf("1", "2", "3")).commit()
        idleUntil("posts") { adapter.itemCount == 7 }
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.frameNoFeeds).childCount)
        // One view type per row, in feed order, so each row type below is bound by its own layout.
        assertEquals(listOf(100, 6, 5, 3, 2, 1, 0), (0 until 7).map { adapter.getItemViewType(it) })
        assertEquals(Color.parseColor("#FF5722"), (row("102").findViewById<View>(R.id.relativeLayoutBackground).background as ColorDrawable).color)
        val preview = row("103").findViewById<ViewGroup>(R.id.richLinkView)
        idleUntil("link preview") { (preview.getChildAt(0) as TextView).text == "Apply online" }
        assertEquals(2, row("104").findViewById<CardSliderViewPager>(R.id.viewPager).adapter!!.itemCount)
        assertEquals("notification.pdf", row("105").findViewById<TextView>(R.id.textViewDocumentName).text)

        recycler.scrollBy(0, 300)
        // Adds an eighth post that copies the first one with a new id and a later post time, so
        // the refresh returns exactly one new post.
        swapServer { (it["posts"] as MutableList<Any?>) += (it["posts"] as List<Map<String, Any?>>)[0] + ("_id" to "108") + ("post_time" to "2021-06-08 09:00:00") }
        // Reflection reaches the private listener of SwipeRefreshLayout, so onRefresh runs as it
        // would after a pull, without a gesture.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(activity.findViewById(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil("the new post") { adapter.itemCount == 8 }
        // The log of the old server went with it, so the new server saw only the single refresh
        // request.
        assertEquals(listOf("app_get_queues"), server.requests)
        val seeNew = activity.findViewById<TextView>(R.id.textViewSeeNew)
        // The list was scrolled down by 300 before the refresh, so the new top post is out of view
        // and the hint appears.
        assertEquals(View.VISIBLE, seeNew.visibility)
        seeNew.performClick()
        settle(2000)
        assertEquals(View.GONE, seeNew.visibility)
        // Tapping the hint scrolls the list back to position 0 and hides the hint once the 2000 ms
        // have passed.
        assertEquals(0, (recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun shareActionsShareThePostByItsType() {
        start()
        click("101", R.id.imageViewShare)
        // A text post shares its own text.
        assertEquals("Walk-in interview for junior Android developers on Monday at 10 AM.", started().inner().getStringExtra(Intent.EXTRA_TEXT))
        for ((id, type) in listOf("104" to "image/*", "105" to "application/pdf")) {
            click(id, R.id.imageViewShare)
            assertEquals(type, started().inner().type) // once downloaded
        }
        // Sharing a document first downloads it, and a snackbar says so.
        assertEquals("Downloading document for sharing", activity.findViewById<TextView>(R.id.snackbar_text).text)
        // This post's share action opens a bottom sheet instead of starting an intent.
        click("102", R.id.imageViewShare)
        assertTrue(home.childFragmentManager.findFragmentByTag("share_bottom_fragment") is ShareBottomSheet)
        click("101", R.id.imageViewMore)
        assertTrue(home.childFragmentManager.findFragmentByTag("queue_dialog_fragment") is QueueMoreBottomSheet)
    }

    /** The videos that the player in the row of post `id` is set to cue. */
    private fun cued(id: String): List<String> {
        // Walks the view tree depth first and collects the views that implement the player bridge
        // callbacks. A view that is neither a player nor a group adds nothing.
        fun players(v: View): List<View> = if (v is YouTubePlayerBridge.YouTubePlayerBridgeCallbacks) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { players(g.getChildAt(it)) } } ?: emptyList()
        // The cue listeners of each player give the video ids it will cue. A row bound more than
        // once must still list exactly one id.
        return players(row(id)).flatMap { (it as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks).getListeners() }
            .filterIsInstance<VideoCuePlayerListener>().map { it.videoId }
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun rowsBookmarkOpenLinksDocumentsPostsAndImages() {
        // Sets the type of the first attachment of the server's fifth post to pdf before the
        // server starts.
        start { (((it["posts"] as List<Map<String, Any?>>)[4]["attachments"] as List<MutableMap<String, Any?>>)[0])["type"] = "pdf" }
        click("101", R.id.imageViewBookmark)
        idleUntil("saved") { row("101").findViewById<TextView>(R.id.textViewSave).text == "Saved" }
        // The Save label toggles the bookmark back off, just as the bookmark icon turned it on.
        tap(row("101").findViewById(R.id.textViewSave))
        idleUntil("unsaved") { adapter.currentList!!.first { it._id == "101" }.bookmarked.not() }
        assertEquals("Save", row("101").findViewById<TextView>(R.id.textViewSave).text)
        // a row bound again (saving the video post) cues only its own video
        tap(row("106").findViewById(R.id.imageViewBookmark))
        idleUntil("video saved") { row("106").findViewById<TextView>(R.id.textViewSave).text == "Saved" }
        assertEquals(listOf("M7lc1UVf-VE"), cued("106"))

        val text = row("103").findViewById<TextView>(R.id.textViewPostDescription)
        val line = text.layout.lineCount - 1 // the link ends the text: touch its last character
        // One pixel inside the right edge of the last line, moved by the view's padding. The y
        // value is the middle of that line.
        val x = text.totalPaddingLeft + text.layout.getLineRight(line) - 1
        val y = text.totalPaddingTop + (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f
        // A down and an up at the same point make up the tap that opens the link in the text.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) text.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        assertEquals(Uri.parse("https://jobs.example.org/apply"), started().data)

        // With checkActivities on, starting an intent that no activity resolves fails, so the app
        // takes its no-viewer path and shows a toast.
        shadowOf(activity.application).checkActivities(true)
        click("105", R.id.frameLayoutPost)
        assertEquals("No Document Viewer Found !", ShadowToast.getTextOfLatestToast())
        val pdf = Uri.parse("https://s3.amazonaws.com/media.app.example/files/docs/notification.pdf")
        // Registers a viewer for the pdf's view intent, so the second tap resolves and starts it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "Viewer" } })
        click("105", R.id.frameLayoutPost)
        assertEquals(pdf, started().data)
        // Switched off again, so the later starts in this test need no resolving activity.
        shadowOf(activity.application).checkActivities(false)

        click("101", R.id.cardView)
        assertEquals(R.id.navigation_queue, nav.currentDestination!!.id)
        // Tapping the card opens the post screen, with the post id as its argument.
        assertEquals("101", nav.currentBackStackEntry!!.arguments!!.getString("_id"))
        nav.popBackStack()
        settle()
        // Once the post screen is popped, a tap on the image slider opens the image viewer with
        // the URLs of both images.
        tap(row("104").findViewById(R.id.viewPager))
        settle()
        assertEquals(R.id.navigation_image, nav.currentDestination!!.id)
        assertEquals(listOf("fair1", "fair2").map { "https://s3.amazonaws.com/media.example/files/images/$it.png" },
            nav.currentBackStackEntry!!.arguments!!.getStringArray("images")!!.toList())
    }

    @Test
    fun theEmergencyFabDialsFollowsTheScrollAndTheDrawerSwitchHidesIt() {
        start()
        val fab = activity.findViewById<ExtendedFloatingActionButton>(R.id.emergencyFAB)
        fab.performClick()
        // toUri(0) turns each intent into a string for comparison, because Intent has no value
        // equality.
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+1 555 010 0100", null)).toUri(0), started().toUri(0))
        recycler.scrollBy(0, 200)
        // Scrolling down shrinks the button, and scrolling back up extends it again.
        assertFalse(fab.isExtended)
        recycler.scrollBy(0, -100)
        assertTrue(fab.isExtended)

        val switch = activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_emergency).actionView as SwitchCompat
        switch.isChecked = true
        // Turning the switch on and then off stores false under show_emergency_fab in the default
        // preferences.
        switch.isChecked = false
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_emergency_fab", true))
        // Going to a post and back recreates the home view, which reads that preference and hides
        // the button.
        nav.navigate(R.id.navigation_queue, bundleOf("_id" to "101"))
        settle()
        nav.popBackStack()
        settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emergencyFAB).visibility)
    }

    @Test
    fun aClosedShopShowsTheServersMessageUntilItReopens() {
        start { (it["settings"] as MutableMap<String, Any?>)["shopClosed"] = 1L }
        idleUntil("snackbar") { activity.findViewById<TextView>(R.id.snackbar_text) != null }
        val message = activity.findViewById<TextView>(R.id.snackbar_text)
        assertEquals("The shop is closed today", message.text)
        assertEquals(Color.WHITE, message.currentTextColor)
        assertTrue(adapter.shopClosed)
        // Ten seconds later the message is still shown, so it does not time out.
        settle(10_000)
        assertTrue(message.isShown)
        nav.navigate(R.id.navigation_queue, bundleOf("_id" to "101"))
        settle()
        nav.popBackStack()
        settle(1000)
        assertTrue(activity.findViewById<TextView>(R.id.snackbar_text).isShown) // shown again on the new view

        // With no edit, the new server's settings report the shop as open.
        swapServer {}
        // ViewModelProvider with the home fragment as owner returns the fragment's existing
        // StoreViewModel, so this fetch updates the state that the adapter follows.
        ViewModelProvider(home).get(StoreViewModel::class.java).fetchStoreStatus()
        idleUntil("reopened") { !adapter.shopClosed }
        settle(1000)
        // Once the shop reopens, the snackbar view is gone from the hierarchy.
        assertNull(activity.findViewById(R.id.snackbar_text))
    }

    @Test
    fun anOrderFromARowHidesItsButtonSpinsAndRebindsWhenAnswered() {
        start()
        var changed = false
        // onChanged fires on a full data-set change, which is the rebind that the order's answer
        // triggers.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changed = true }
        })
        val item = row("101")
        item.findViewById<View>(R.id.btnOrder).performClick()
        // Straight after the tap, and before any answer, the row hides its button and spins the
        // wheel.
        assertEquals(View.GONE, item.findViewById<View>(R.id.btnOrder).visibility)
        assertTrue(item.findViewById<ProgressWheel>(R.id.orderProgress).spinning)
        idleUntil("rebound") { changed }
        // The orders stored by the stub server now end with one for this post.
        assertEquals("101", (TestServer.data(server)["orders"] as List<Map<String, Any?>>).last()["post_id"])
    }
}
