/*
 * Pages stored orders the way the screen does and checks when OrderBoundaryCallback asks the stub
 * server for them. Each test gets a new server, repository and callback. pageOrders builds a
 * Room-backed LiveData list with the callback attached, so an empty table calls onZeroItemsLoaded.
 * The tests wait for rows and for loadingState to turn false, then read server.requests to see
 * what was sent.
 */
package app.orders.list

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.syrano.data.model.Order
import data.repository.OrderRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.TestServer
import testutil.idleUntil

@RunWith(AndroidJUnit4::class)
class OrderBoundaryCallbackTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The callback is given this same preferences file, so keys written here reach it.
     */
    private val preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
    private lateinit var server: StubServer
    private lateinit var repository: OrderRepository
    private lateinit var callback: OrderBoundaryCallback

    @Before
    fun setUp() {
        server = TestServer.start()
        repository = OrderRepository(context)
        // The callback's coroutines run on the main looper, so fetched orders arrive only while
        // the test idles that looper.
        callback = OrderBoundaryCallback(context, repository, preferences, CoroutineScope(Dispatchers.Main))
    }

    @After
    fun tearDown() = TestServer.stop(server)

    /** My orders as the screen pages them: Room, with the boundary callback asking the server when it is empty. */
    private fun pageOrders(): LiveData<PagedList<Order>> =
        LivePagedListBuilder(repository.orders, 20).setBoundaryCallback(callback).build().also { it.observeForever {} }

    @Test
    fun ordersOfTheCachedNumbersAreFetchedAndStored() {
        repository.addCachedNumberId("9847000003")
        val orders = pageOrders()
        // Both conditions are needed, because rows can show before loadingState turns false.
        idleUntil("orders") { orders.value?.isNotEmpty() == true && callback.loadingState.value == false }
        assertEquals(listOf("3"), orders.value!!.map { it.orderId })
        assertEquals("Notebook", orders.value!![0]!!.products[0].name)
    }

    @Test
    fun withoutCachedNumbersTheSignedInUsersOrdersAreFetched() {
        // With no cached number, the signed-in user id drives the fetch, which gives order 2.
        preferences.edit().putString("user_id_logged", "2").commit()
        val orders = pageOrders()
        idleUntil("orders") { orders.value?.isNotEmpty() == true && callback.loadingState.value == false }
        assertEquals(listOf("2"), orders.value!!.map { it.orderId })
    }

    @Test
    fun withoutConnectionLoadingEndsAndACallOnceConnectedFetches() {
        repository.addCachedNumberId("9847000003")
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // With the network reported inactive, the first zero-items call ends loading without
        // sending any request.
        connectivity.setDefaultNetworkActive(false)
        val orders = pageOrders()
        idleUntil("offline") { callback.loadingState.value == false }
        assertTrue(server.requests.isEmpty())
        connectivity.setDefaultNetworkActive(true)
        // Back online, the test calls onZeroItemsLoaded itself, and exactly one request is then
        // sent.
        callback.onZeroItemsLoaded()
        idleUntil("orders") { orders.value?.isNotEmpty() == true && callback.loadingState.value == false }
        assertEquals(listOf("app_get_myorders"), server.requests)
    }

    @Test
    fun anEmptyAnswerClearsTheStoredOrdersAndStopsAsking() {
        preferences.edit().putString("user_id_logged", "9").commit()
        runBlocking { repository.insert(listOf(Order(orderId = "77"))) }
        val orders = pageOrders()
        idleUntil("stored order") { orders.value?.size == 1 }
        callback.onZeroItemsLoaded()
        idleUntil("cleared") { orders.value?.isEmpty() == true && callback.loadingState.value == false }
        // After the empty answer isFetching stays true, so the next call sends nothing and the
        // request list keeps its single entry.
        assertTrue(callback.isFetching)
        callback.onZeroItemsLoaded()
        // Idling runs anything the second call queued before the requests are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("app_get_myorders"), server.requests)
    }
}
