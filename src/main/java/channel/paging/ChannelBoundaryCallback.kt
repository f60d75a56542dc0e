/*
 * Starts a single channel-list fetch when the paged channel list finds its local data empty,
 * provided a Wi-Fi, cellular or Ethernet network is up. ChannelResponseCallback handles the reply
 * and reaches back into this object's scope, repository, hasLoaded and mutableLoading, which is
 * why they are public. mutableLoading blocks overlapping requests and is shown to observers
 * read-only as loading. Once an empty result sets hasLoaded, no further fetch is made.
 */
package channel.paging

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.syrano.data.model.QChannels
import com.syrano.data.model.RequestChannels
import data.repository.ChannelRepository
import kotlinx.coroutines.CoroutineScope

class ChannelBoundaryCallback(
    var context: Context,
    var channelsRepository: ChannelRepository,
    val scope: CoroutineScope
) : PagedList.BoundaryCallback<QChannels>() {


    /**
     * Set by ChannelResponseCallback when the server returns no channels, after which
     * onZeroItemsLoaded sends nothing more.
     */
    var hasLoaded: Boolean = false
    private var categoryId: String = "0"
    var mutableLoading = MutableLiveData<Boolean>()

    /**
     * Starts as false so the first onZeroItemsLoaded passes the loading check.
     */
    init {
        mutableLoading.value = false
    }

    /**
     * Read-only view of mutableLoading for observers.
     */
    val loading: LiveData<Boolean> = mutableLoading

    override fun onZeroItemsLoaded() {
        categoryId = "0"
        // Paging may call again before the saved channels appear, so a running fetch makes this
        // return at once.
        if (mutableLoading.value == true) return
        if (!hasLoaded) {
            // Set before the checks, so every later path, including the response callback, has to
            // reset it.
            mutableLoading.value = true
            var connected = false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only Wi-Fi, cellular or Ethernet counts as connected; API 23 and later read network
            // capabilities, older versions the network type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork
                if (network != null) {
                    val capabilities =
                        connectivityManager.getNetworkCapabilities(network)
                    if (capabilities != null) {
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
                // A default request; the callback is tagged "0", which makes it save channels with
                // the repository flag set to true.
                val request = RequestChannels()
                channelsRepository.api.fetchChannels(request)
                    .enqueue(ChannelResponseCallback(this, "0"))
            } else {
                // Offline, loading ends at once and a later empty load can retry.
                mutableLoading.value = false
            }
        }
    }

    /**
     * Edge loads are ignored, so only the initial empty-state fetch reaches the network.
     */
    override fun onItemAtFrontLoaded(itemAtFront: QChannels) {

    }

    override fun onItemAtEndLoaded(itemAtEnd: QChannels) {
    }
}
