/*
 * A Room database with one table per entity, reached through a single instance that getInstance
 * creates lazily. All DAOs come from that shared instance, and reset closes it.
 */
package com.syrano.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.syrano.data.model.Cart
import com.syrano.data.model.Order
import com.syrano.data.model.QChannels
import com.syrano.data.model.Queue
import com.syrano.data.model.Service
import com.syrano.data.model.Store

/**
 * Version 1, and the builder adds no migrations, so changing any entity's columns needs a higher
 * version and a migration.
 */
@Database(
    entities = [Queue::class, Order::class, QChannels::class, Store::class, Cart::class, Service::class],
    version = 1
)
/**
 * Lets Room store the entities' List properties as JSON text.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun queueDao(): QueueDao
    abstract fun orderDao(): OrderDao
    abstract fun channelDao(): ChannelDao
    abstract fun storeDao(): StoreDao
    abstract fun cartDao(): CartDao
    abstract fun serviceDao(): ServiceDao

    companion object {
        /**
         * Volatile, so a thread that reads it outside the lock sees a fully built database.
         */
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            // Checked again inside the lock, so two threads racing on the first call build only
            // one database. applicationContext keeps the database from holding an activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app.db")
                .build().also { instance = it }
        }

        /** Closes the database and forgets it, so the next getInstance opens a fresh one (tests). */
        @JvmStatic
        fun reset() = synchronized(this) {
            instance?.close()
            instance = null
        }
    }
}
