/*
 * Pages Room's channel list with ChannelBoundaryCallback attached, and checks what the callback
 * asks the stub server and how loading changes. Each test starts its own server, sometimes with
 * altered data. pageChannels then builds a repository, the callback and the paged list. Every
 * value loading emits is appended to a list, so whole sequences can be compared.
 */
package channel.paging

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrano.data.model.QChannels
import data.repository.ChannelRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil

@RunWith(AndroidJUnit4::class)
class ChannelBoundaryCallbackTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private val loading = mutableListOf<Boolean>()

    /**
     * Every test must start the server itself, because stopping it here needs it to be set.
     */
    @After
    fun tearDown() = TestServer.stop(server)

    /** The channel list as a screen pages it: Room, with the boundary callback asking the server when it is empty. */
    private fun pageChannels(): Pair<ChannelBoundaryCallback, LiveData<PagedList<QChannels>>> {
        val repository = ChannelRepository(context)
        val callback = ChannelBoundaryCallback(context, repository, CoroutineScope(Dispatchers.Main))
        // Observing before paging starts records loading's first value as well as the later
        // changes.
        callback.loading.observeForever { loading += it }
        val list = LivePagedListBuilder(repository.channels, 20).setBoundaryCallback(callback).build()
        list.observeForever {}
        return callback to list
    }

    @Test
    fun zeroItemsFetchesTheChannelsAndSavesThem() {
        server = TestServer.start()
        val (_, list) = pageChannels()
        idleUntil("channels") { list.value?.size == 3 && loading.last() == false }
        assertEquals(listOf("Government Jobs", "IT Jobs", "Skill Training"), list.value!!.map { it.name })
        // First an initial false, then true while the request runs, then false when it is done;
        // only one request is sent.
        assertEquals(listOf(false, true, false), loading)
        assertEquals(listOf("app_get_channels"), server.requests)
    }

    @Test
    fun anEmptyAnswerIsNotAskedForAgain() {
        // The server's channel list is emptied, so the answer carries no channels.
        server = TestServer.start { it["channels"] = mutableListOf<Any>() }
        val (callback, _) = pageChannels()
        // hasLoaded marks that the empty answer arrived; after it, a further zero-items call sends
        // nothing.
        idleUntil("empty answer") { callback.hasLoaded && loading.last() == false }
        callback.onZeroItemsLoaded()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("app_get_channels"), server.requests)
    }

    @Test
    fun withoutConnectionNothingIsSentUntilItReturns_aFailedCallEndsLoading() {
        server = TestServer.start()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setDefaultNetworkActive(false)
        val (offline, _) = pageChannels()
        idleUntil("loading") { loading.size >= 2 }
        // The pause leaves time for any request sent off the main thread before the test checks
        // that none arrived.
        Thread.sleep(200)
        assertTrue(server.requests.isEmpty())
        assertEquals(listOf(false, true, false), loading)

        shadowOf(connectivity).setDefaultNetworkActive(true)
        // Stopping the server makes the next call fail. The list is cleared so only the new
        // loading values are compared.
        server.stop()
        loading.clear()
        offline.onZeroItemsLoaded()
        idleUntil("failure") { loading == listOf(true, false) }
    }
}
