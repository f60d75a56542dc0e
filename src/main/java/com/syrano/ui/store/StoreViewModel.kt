/*
 * Holds state for the store screens: the shop's open state and delivery settings from the server,
 * order placement, the paged local product list, and cart edits. fetchStoreStatus and updateInfo
 * both go through readStoreStatus, so both refresh the closed flag and its message. The product
 * list is rebuilt whenever searchQuery or categoryId changes, with 20 rows per page. A categoryId
 * that is not an integer string fails in toInt.
 */
package com.syrano.ui.store

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.app.data.repository.ProfileRepository
import com.google.android.gms.maps.model.LatLng
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Cart
import com.syrano.data.model.Category
import com.syrano.data.model.Order
import com.syrano.data.model.Store
import com.syrano.data.model.UserSettings
import com.syrano.data.remote.ApiClient
import data.repository.StoreRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class StoreViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = application.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

    /**
     * Set by readStoreStatus. It is true only when the settings' shopClosed is exactly 1.
     */
    val shopClosed = MutableLiveData<Boolean>()
    val shopClosedMessage = MutableLiveData<String>()
    /** The order placed by placeOrder as the server answered it; null when it could not be sent. */
    val orderStatus = MutableLiveData<Order?>()

    /** Reads the shop's state from the server's settings. */
    fun fetchStoreStatus() {
        viewModelScope.launch { readStoreStatus() }
    }

    /** Sets the shop's state from the server's settings and answers them; null when they could not be read. */
    private suspend fun readStoreStatus(): UserSettings? = try {
        // viewModelScope runs on the main thread, so the values can be set directly. The message
        // is set before the flag, so an observer of shopClosed already finds the new message.
        ApiClient.apiService.getSettings().data.also { settings ->
            shopClosedMessage.value = settings.closedMessage
            shopClosed.value = settings.shopClosed == 1
        }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }

    /** Orders what the post offers, for the signed-in user. */
    fun placeOrder(postId: String): Job = viewModelScope.launch {
        // Uses the user id and name that SignUpViewModel stores. With no signed-in user, both are
        // sent as empty strings.
        val order = Order(
            user_id = preferences.getString("user_id_logged", "") ?: "",
            name = preferences.getString("user_name", "") ?: "",
            post_id = postId
        )
        // Becomes null on any failure, so observers of orderStatus must handle null.
        orderStatus.value = try {
            ApiClient.apiService.placeOrder(order).data
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    // ---- The store screen's members (StoreFragment) ----
    val db = AppDatabase.getInstance(application)
    val storeRepository = StoreRepository()
    val profileRepository = ProfileRepository(application)

    val categories = MutableLiveData<List<Category>>()
    /** The picked category's id; "0" or less (a cleared pick is "-1") takes every category. */
    val categoryId = MutableLiveData("0")
    /** A LIKE pattern on the product name. */
    val searchQuery = MutableLiveData("%%")
    val userLocation = MutableLiveData<LatLng>()
    val storeLocation = MutableLiveData<LatLng>()
    val maxDeliveryLimit = MutableLiveData<Int?>()

    /** The matching products, each with the cart's quantity of it. */
    val stores: LiveData<PagedList<Store>> = searchQuery.switchMap { query ->
        categoryId.switchMap { LivePagedListBuilder(db.storeDao().getStores(query, it.toInt()), 20).build() }
    }

    /** The shop's state, then its location and the delivery limit, whose observer reads both. */
    fun updateInfo() = viewModelScope.launch {
        readStoreStatus()?.let {
            storeLocation.value = LatLng(it.businessLatitude.toDouble(), it.businessLongitude.toDouble())
            maxDeliveryLimit.value = it.maxDeliveryLimit
        }
    }

    /** Keeps the user's last location on the device. */
    fun updateLocation(latitude: Double, longitude: Double) {
        preferences.edit().putString("latitude", latitude.toString()).putString("longitude", longitude.toString()).apply()
    }

    /**
     * Returns false until the profile LiveData holds a value, and also when the exclusive flag is
     * null.
     */
    fun isExclusiveCustomer() = profileRepository.profileLiveData.value?.exclusive == true

    fun addToCart(store: Store) = viewModelScope.launch {
        // Example: with price 100 and exclusive_price 80, an exclusive customer's cart row gets 80
        // and everyone else gets 100. A missing exclusive price falls back to price. The row
        // starts at quantity "1" and also keeps the regular price.
        val price = if (isExclusiveCustomer()) store.exclusive_price ?: store.price else store.price
        db.cartDao().insert(
            Cart(store.productId, store.name, store.measurement, store.unit, price, store.images, "1", store.price, store.availableStock)
        )
    }

    /**
     * Matches by product id alone, the key that addToCart inserts under.
     */
    fun removeFromCart(store: Store) = viewModelScope.launch { db.cartDao().delete(store.productId) }
}
