/*
 * Fetches the user's orders from the network when the paged order list finds its local data empty,
 * and stores them through the repository so the list fills from there. onZeroItemsLoaded uses
 * loadingState to block overlapping requests and checks for a Wi-Fi, cellular or Ethernet network.
 * Inside the coroutine scope it reads cached number ids and the stored user id to pick one of two
 * request shapes. The Retrofit callback writes the result back on the scope and then clears
 * loadingState. The front and end hooks are empty, so only this initial fetch ever runs.
 */
package app.orders.list

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.syrano.data.model.MyOrderResponse
import com.syrano.data.model.Order
import com.syrano.data.model.RequestMyOrder
import com.syrano.data.model.RequestMyOrder2
import data.repository.OrderRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class OrderBoundaryCallback(
    var context: Context,
    private val orderRepository: OrderRepository,
    private val preferences: SharedPreferences,
    private val scope: CoroutineScope
) : PagedList.BoundaryCallback<Order>() {

    /**
     * Set only when the server returns an empty list; from then on onZeroItemsLoaded makes no
     * request, so an account with no orders is not asked again each time the list comes up empty.
     */
    var isFetching: Boolean = false
    /**
     * True while a request is in flight, for observers and for the re-entry check below; it starts
     * with no value, which passes that check like false.
     */
    val loadingState: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Paging calls this when the local source yields no rows, and it is the only place a network
     * fetch starts.
     */
    override fun onZeroItemsLoaded() {
        // Paging may report zero items again before the inserted rows arrive, so a pending request
        // makes this return at once.
        if (loadingState.value == true) return
        if (!isFetching) {
            // Set before the connectivity check, so every branch below has to put it back to
            // false.
            loadingState.value = true
            var connected = false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and later read the active network's capabilities; older devices fall back to
            // the NetworkInfo type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork
                if (network != null) {
                    val capabilities =
                        connectivityManager.getNetworkCapabilities(network)
                    if (capabilities != null) {
                        // Only these three transports count as online; a network with none of them
                        // leaves connected false.
                        connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    }
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val info = connectivityManager.activeNetworkInfo
                if (info != null) {
                    connected = when (info.type) {
                        ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET -> true
                        else -> false
                    }
                }
            }

            if (connected) {
                scope.launch {
                    // Read inside the coroutine because the repository lookup suspends.
                    val cachedNumberIds = orderRepository.getCachedNumberIds()
                    val userId = preferences.getString("user_id_logged", "0")!!
                    if (cachedNumberIds.isNotEmpty() || userId != "") {
                        // Cached ids take priority: if any exist they are sent together with the
                        // user id, otherwise only the user id is sent.
                        val request: Call<MyOrderResponse> = if (cachedNumberIds.isNotEmpty()) {
                            orderRepository.api.getMyOrders(
                                "https://web.example/app_get_myorders", RequestMyOrder(
                                    "",
                                    cachedNumberIds, userId
                                )
                            )
                        } else {
                            val userid = preferences.getString("user_id_logged", "0")!!
                            orderRepository.api.getMyOrdersByUser("https://web.example/app_get_myorders", RequestMyOrder2("", userid))
                        }
                        // The call runs asynchronously, and Retrofit on Android delivers these
                        // callbacks on the main thread, where LiveData.value may be set.
                        request.enqueue(object : Callback<MyOrderResponse> {
                            override fun onResponse(
                                call: Call<MyOrderResponse>,
                                response: Response<MyOrderResponse>
                            ) {
                                if (response.isSuccessful) {
                                    // The repository writes suspend, so they run in a new
                                    // coroutine; invokeOnCompletion clears loadingState whether
                                    // the body was null, the write succeeded or the coroutine
                                    // failed or was cancelled.
                                    scope.launch {
                                        response.body()?.data?.let {
                                            if (it.isNotEmpty()) {
                                                orderRepository.insert(it)
                                            } else {
                                                // An empty list means the server has no orders, so
                                                // local rows are cleared to match it.
                                                orderRepository.deleteAll()
                                                isFetching = true
                                            }
                                        }
                                    }.invokeOnCompletion {
                                        loadingState.value = false
                                        // it is the failure cause, or null after normal
                                        // completion.
                                        Timber.e(it)
                                    }
                                } else {
                                    // A non-success HTTP status stores nothing and only ends the
                                    // loading state, leaving a retry possible.
                                    loadingState.value = false
                                }
                            }

                            override fun onFailure(call: Call<MyOrderResponse>, t: Throwable) {

                                // On a network or parsing failure nothing is written; isFetching
                                // stays false, so the next empty load tries again.
                                loadingState.value = false
                                Timber.e("error ${t.localizedMessage}")

                            }
                        })
                    }
                }
            } else {
                // With no usable network, loading ends at once and a later empty load can retry.
                loadingState.value = false
            }
        }
    }

    /**
     * Left empty, so reaching either edge of the list never fetches more orders.
     */
    override fun onItemAtFrontLoaded(itemAtFront: Order) {

    }

    override fun onItemAtEndLoaded(itemAtEnd: Order) {

    }
}
