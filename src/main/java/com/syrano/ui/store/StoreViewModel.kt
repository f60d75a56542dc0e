package com.syrano.ui.store

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syrano.data.model.Order
import com.syrano.data.remote.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class StoreViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = application.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

    val shopClosed = MutableLiveData<Boolean>()
    val shopClosedMessage = MutableLiveData<String>()
    /** The order placed by placeOrder as the server answered it; null when it could not be sent. */
    val orderStatus = MutableLiveData<Order?>()

    /** Reads the shop's state from the server's settings. */
    fun fetchStoreStatus() {
        viewModelScope.launch {
            try {
                val settings = ApiClient.apiService.getSettings().data
                shopClosedMessage.value = settings.closedMessage
                shopClosed.value = settings.shopClosed == 1
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /** Orders what the post offers, for the signed-in user. */
    fun placeOrder(postId: String): Job = viewModelScope.launch {
        val order = Order(
            user_id = preferences.getString("user_id_logged", "") ?: "",
            name = preferences.getString("user_name", "") ?: "",
            post_id = postId
        )
        orderStatus.value = try {
            ApiClient.apiService.placeOrder(order).data
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
