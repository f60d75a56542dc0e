/*
 * Handles the channel fetch reply for ChannelBoundaryCallback, saving a non-empty list through its
 * repository and clearing its loading flag on every outcome.
 */
package channel.paging

import com.syrano.data.model.ResponseChannels
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ChannelResponseCallback(private val boundaryCallback: ChannelBoundaryCallback, private val channelType: String) :
    Callback<ResponseChannels> {

    override fun onResponse(call: Call<ResponseChannels>, response: Response<ResponseChannels>) {
        if (response.isSuccessful) {
            boundaryCallback.scope.launch {
                response.body()?.data?.value?.let {
                    if (it.isNotEmpty()) {
                        // The second argument is true only when channelType is "0", as the initial
                        // load sends.
                        boundaryCallback.channelsRepository.saveChannels(it, channelType == "0")
                    } else {
                        // An empty list stops the boundary callback from fetching again.
                        boundaryCallback.hasLoaded = true
                    }
                }
            }.invokeOnCompletion {
                // Runs after the save coroutine finishes, fails or is cancelled, so loading never
                // stays true.
                boundaryCallback.mutableLoading.value = false
            }
        } else {
            // A non-success HTTP status saves nothing and leaves hasLoaded unchanged, so a later
            // empty load retries.
            boundaryCallback.mutableLoading.value = false
        }
    }

    override fun onFailure(call: Call<ResponseChannels>, t: Throwable) {
        boundaryCallback.mutableLoading.value = false
        Timber.e("error ${t.localizedMessage}")

    }
}
