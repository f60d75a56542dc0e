/*
 * Exposes the stored channels as a Room paging factory and saves server channels inside one
 * transaction. A replacement therefore deletes and inserts together, and a failed insert undoes
 * the delete.
 */
package data.repository

import android.content.Context
import androidx.paging.DataSource
import androidx.room.withTransaction
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.QChannels
import com.syrano.data.remote.ApiClient
import com.syrano.data.remote.ApiService

class ChannelRepository(context: Context) {
    val api: ApiService = ApiClient.apiService
    private val db = AppDatabase.getInstance(context)

    val channels: DataSource.Factory<Int, QChannels> = db.channelDao().getChannels()

    /** With `replaceAll` the stored channels are replaced by these, else these are added. */
    suspend fun saveChannels(channels: List<QChannels>, replaceAll: Boolean) = db.withTransaction {
        if (replaceAll) db.channelDao().deleteAll()
        db.channelDao().insertAll(channels)
    }
}
