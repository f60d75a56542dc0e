/*
 * Wraps the shared AppDatabase for writing the product table.
 */
package com.syrano.data.local

import android.content.Context
import androidx.room.withTransaction
import com.syrano.data.model.Store

/** The store's products kept on the device (the table that StoreViewModel pages). */
class LocalStorage(context: Context) {
    private val db = AppDatabase.getInstance(context)

    /** The stored products are replaced by these. */
    suspend fun saveStores(stores: List<Store>) = db.withTransaction {
        // Both steps share one transaction, so a failed insert rolls the delete back and observers
        // never see an empty table.
        db.storeDao().deleteAll()
        db.storeDao().insertAll(stores)
    }
}
