package com.syrano.data.sync

import android.content.Context
import com.syrano.data.local.LocalStorage
import com.syrano.data.model.RequestProducts
import com.syrano.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/** Downloads every product of the store into [localStorage]. */
class DataSynchronizer(context: Context, private val localStorage: LocalStorage, private val scope: CoroutineScope) {
    fun sync() = scope.launch {
        runCatching { ApiClient.apiService.getProducts(RequestProducts()).data }
            .onSuccess { localStorage.saveStores(it) }
            .onFailure { Timber.e(it) }
    }
}
