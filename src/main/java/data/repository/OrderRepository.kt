/*
 * Keeps orders in Room for paging, and keeps the set of phone numbers that orders were placed with
 * in the AppPreference file.
 */
package data.repository

import android.content.Context
import androidx.paging.DataSource
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Order
import com.syrano.data.remote.ApiClient
import com.syrano.data.remote.ApiService

class OrderRepository(context: Context) {
    val api: ApiService = ApiClient.apiService
    private val orderDao = AppDatabase.getInstance(context).orderDao()
    private val preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

    val orders: DataSource.Factory<Int, Order> = orderDao.getOrders()

    /** The phone numbers that orders were placed with on this device. */
    fun getCachedNumberIds(): List<String> = preferences.getStringSet("order_numbers", emptySet())!!.toList()

    fun addCachedNumberId(number: String) {
        // The plus builds a new set instead of changing the one SharedPreferences returned. Adding
        // a number that is already known stores an equal set.
        val numbers = preferences.getStringSet("order_numbers", emptySet())!! + number
        preferences.edit().putStringSet("order_numbers", numbers).apply()
    }

    suspend fun insert(orders: List<Order>) = orderDao.insert(orders)

    suspend fun deleteAll() = orderDao.deleteAll()
}
