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
import com.syrano.data.model.Store
import data.repository.StoreRepository
import kotlinx.coroutines.launch
import timber.log.Timber

class StoreViewModel(application: Application) : AndroidViewModel(application) {

    val shopClosed = MutableLiveData<Boolean>()
    val shopClosedMessage = MutableLiveData<String>()

    // ---- Store screen (StoreFragment) ----
    val db = AppDatabase.getInstance(application)
    val storeRepository = StoreRepository()
    val profileRepository = ProfileRepository(application)
    private val preferences = application.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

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

    /** Reads the store's settings; the shop's state is set before the limit, whose observer reads it. */
    fun updateInfo() = viewModelScope.launch {
        runCatching { storeRepository.api.getSettings().data }.onSuccess {
            storeLocation.value = LatLng(it.businessLatitude.toDouble(), it.businessLongitude.toDouble())
            shopClosedMessage.value = it.closedMessage
            shopClosed.value = it.shopClosed == 1
            maxDeliveryLimit.value = it.maxDeliveryLimit
        }.onFailure { Timber.e(it) }
    }

    /** Keeps the user's last location on the device. */
    fun updateLocation(latitude: Double, longitude: Double) {
        preferences.edit().putString("latitude", latitude.toString()).putString("longitude", longitude.toString()).apply()
    }

    fun isExclusiveCustomer() = profileRepository.profileLiveData.value?.exclusive == true

    fun addToCart(store: Store) = viewModelScope.launch {
        val price = if (isExclusiveCustomer()) store.exclusive_price ?: store.price else store.price
        db.cartDao().insert(
            Cart(store.productId, store.name, store.measurement, store.unit, price, store.images, "1", store.price, store.availableStock)
        )
    }

    fun removeFromCart(store: Store) = viewModelScope.launch { db.cartDao().delete(store.productId) }
}
