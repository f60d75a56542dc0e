/*
 * Room query interfaces for AppDatabase's six tables. Paged lists come back as DataSource.Factory,
 * and single rows and the cart as LiveData, so Room reruns them when their tables change. Writes
 * are suspend functions. Only QueueDao adds logic of its own: replaceFeed swaps the feed while
 * keeping saved posts, and the listed and bookmarked flags decide which screen shows a post.
 */
package com.syrano.data.local

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.syrano.data.model.Cart
import com.syrano.data.model.Order
import com.syrano.data.model.QChannels
import com.syrano.data.model.Queue
import com.syrano.data.model.Service
import com.syrano.data.model.Store

@Dao
interface QueueDao {
    /**
     * post_time is text, so DESC orders by string comparison, not by parsed time.
     */
    @Query("SELECT * FROM queue WHERE listed = 1 ORDER BY post_time DESC")
    fun getQueues(): DataSource.Factory<Int, Queue>

    @Query("SELECT * FROM queue WHERE bookmarked = 1 ORDER BY post_time DESC")
    fun getBookmarkedQueues(): DataSource.Factory<Int, Queue>

    @Query("SELECT * FROM queue WHERE _id = :id")
    fun getQueue(id: String): LiveData<Queue?>

    /** Posts already stored keep their row (and bookmark); the answer holds -1 for each of them. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(queues: List<Queue>): List<Long>

    /** The feed becomes `queues`: other posts go, but a saved one, which stays unlisted for the saved screen. */
    @Transaction
    suspend fun replaceFeed(queues: List<Queue>): List<Long> {
        // Example: stored A (saved), B and C, with queues [B, D]. C is deleted and A kept; B's
        // insert is ignored, so its stored content stays; D is added. listOnly then lists B and D
        // and unlists A.
        val ids = queues.map { it._id }
        deleteUnsavedExcept(ids)
        // Listing runs after the insert because new rows arrive with their own listed value. With
        // an empty queues list, every unsaved post is deleted and every post is unlisted.
        return insertAll(queues).also { listOnly(ids) }
    }

    @Query("DELETE FROM queue WHERE bookmarked = 0 AND _id NOT IN (:ids)")
    suspend fun deleteUnsavedExcept(ids: List<String>)

    /**
     * Sets listed to 1 for each id in the list and to 0 for every other row, in one statement.
     */
    @Query("UPDATE queue SET listed = _id IN (:ids)")
    suspend fun listOnly(ids: List<String>)

    /**
     * Flips between 0 and 1; an unknown id changes nothing. An unsaved, unlisted post is removed
     * by the next replaceFeed that leaves it out.
     */
    @Query("UPDATE queue SET bookmarked = NOT bookmarked WHERE _id = :id")
    suspend fun toggleBookmark(id: String)
}

@Dao
interface OrderDao {
    @Query("SELECT * FROM orders ORDER BY datetime DESC")
    fun getOrders(): DataSource.Factory<Int, Order>

    /**
     * REPLACE overwrites the whole row that has the same orderId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(orders: List<Order>)

    @Query("DELETE FROM orders")
    suspend fun deleteAll()
}

@Dao
interface ChannelDao {
    /**
     * ChannelDao's REPLACE insert overwrites a channel with the same id, and clearing drops all of
     * them.
     */
    @Query("SELECT * FROM channels ORDER BY name")
    fun getChannels(): DataSource.Factory<Int, QChannels>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: List<QChannels>)

    @Query("DELETE FROM channels")
    suspend fun deleteAll()
}

/** The store's products; `quantity` of each row is the cart's quantity of it. */
@Dao
interface StoreDao {
    /** `searchQuery` is a LIKE pattern ("%rice%"); a `categoryId` of 0 or less takes every category. */
    @Query(
        "SELECT s.productId, s.name, s.description, s.measurement, s.unit, s.price, s.exclusive_price, s.images, " +
            "c.quantity AS quantity, s.availableStock, s.categoryId FROM store s LEFT JOIN cart c ON c.productId = s.productId " +
            "WHERE s.name LIKE :searchQuery AND (:categoryId <= 0 OR s.categoryId = :categoryId) ORDER BY s.name"
    )
    /**
     * LEFT JOIN keeps products that are not in the cart, with their quantity null. The store
     * table's own quantity column is never read.
     */
    fun getStores(searchQuery: String, categoryId: Int): DataSource.Factory<Int, Store>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(stores: List<Store>)

    @Query("DELETE FROM store")
    suspend fun deleteAll()
}

@Dao
interface CartDao {
    @Query("SELECT * FROM cart ORDER BY productName")
    fun getCart(): LiveData<List<Cart>>

    /**
     * REPLACE means adding a product already in the cart overwrites its row, quantity included.
     * getStores picks the change up through its join.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cart: Cart)

    @Query("DELETE FROM cart WHERE productId = :productId")
    suspend fun delete(productId: String)

    @Query("DELETE FROM cart")
    suspend fun deleteAll()
}

@Dao
interface ServiceDao {
    /**
     * serviceId is text, so DESC compares strings.
     */
    @Query("SELECT * FROM services ORDER BY serviceId DESC")
    fun getServices(): DataSource.Factory<Int, Service>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(services: List<Service>)

    @Query("DELETE FROM services")
    suspend fun deleteAll()
}
