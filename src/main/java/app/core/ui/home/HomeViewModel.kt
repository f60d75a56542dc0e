/*
 * Keeps the feed in Room and exposes it as paged LiveData read from queueDao.getQueues().
 * QueueRepository.refresh downloads the chosen channels' posts and replaces the stored feed with
 * them. It also reports whether a refresh is running and sets two flags that a screen can read
 * after a load.
 */
package app.core.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.room.withTransaction
import app.core.ui.utils.CollectionUtils
import com.syrano.data.local.AppDatabase
import com.syrano.data.local.QueueDao
import com.syrano.data.model.Queue
import com.syrano.data.model.RequestChannels
import com.syrano.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/** The feed: the stored posts, paged from Room, and the repository that fetches them. */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val queueDao = AppDatabase.getInstance(application).queueDao()
    val repository = QueueRepository(application, queueDao, viewModelScope)
    /**
     * Loads 20 rows per page from the DAO's data source.
     */
    val queues: LiveData<PagedList<Queue>> = LivePagedListBuilder(queueDao.getQueues(), 20).build()
    val syncManager = SyncManager()

    fun updateQueue(id: String) {
        // Runs in viewModelScope, so the toggle is cancelled if the ViewModel is cleared before it
        // runs.
        viewModelScope.launch { queueDao.toggleBookmark(id) }
    }
}

/** Fetches the posts of the chosen channels from the server and makes them the feed. */
class QueueRepository(private val application: Application, private val queueDao: QueueDao, private val scope: CoroutineScope) {
    private val mutableRefreshing = MutableLiveData(false)
    val refreshing: LiveData<Boolean> = mutableRefreshing
    /** Set when a refresh stored posts that were not stored before. */
    var hasNewQueues = false
    /** "0" (no item animation) until a refresh finds posts that were stored already, "1" after. */
    var animationMode = "0"

    fun refresh() {
        val channels = CollectionUtils.getChannels(application)
        // With no channel chosen, the feed is emptied and no request is made; refreshing goes
        // false right away.
        if (channels.isEmpty()) {
            mutableRefreshing.value = false
            scope.launch { queueDao.replaceFeed(emptyList()) }
            return
        }
        mutableRefreshing.value = true
        scope.launch {
            try {
                val queues = ApiClient.apiService.getQueues(RequestChannels(channels)).data
                // the flags are set inside the write's transaction, so the feed they describe sees them
                AppDatabase.getInstance(application).withTransaction {
                    val ids = queueDao.replaceFeed(queues)
                    // Returned ids [7, -1] switch animationMode to "1" and set hasNewQueues to
                    // true. Neither flag is reset here.
                    if (ids.any { it == -1L }) animationMode = "1"
                    if (ids.any { it != -1L }) hasNewQueues = true
                }
            } catch (e: Exception) {
                // A failed request or write is only logged. The transaction leaves the stored feed
                // as it was, and refreshing still drops to false.
                Timber.e(e)
            }
            mutableRefreshing.value = false
        }
    }
}

/** The monitor that HomeFragment notifies once the feed has posts. */
class SyncManager {
    /**
     * Used only for its monitor; it holds no state.
     */
    val lock = Any()
}
