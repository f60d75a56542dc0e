/*
 * Holds what the order form collects, and in its init loads the shop's delivery settings into
 * plain fields and LiveData. placeOrder builds an Order from the fields, sends it, stores the
 * result locally and reports it through a callback. isLoading blocks a second send while one is
 * running.
 */
package app.core.ui.order

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.syrano.data.local.AppDatabase
import com.syrano.data.model.Order
import com.syrano.data.model.order.Product
import com.syrano.data.remote.ApiClient
import data.repository.OrderRepository
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The order form's values (activity-scoped, so they outlive the form) and the shop's delivery settings from the
 * server: business location, the distance in km up to which delivery is free (threshold), the charge beyond it,
 * and which delivery types the shop offers (deliveryTypeChanged: 0 take-away only, 1 delivery only, 2 both).
 */
class OrderViewModel : ViewModel() {
    var name = ""
    var phone = ""
    var address = ""
    var productName = ""
    var isFromEkart = false
    var description = ""
    var discountPrice = ""
    var discountPercent = ""
    var allProducts = arrayOf<Product>()
    var orderProducts = arrayOf<Product>()
    var latitude = 0.0
    var longitude = 0.0
    var postId = ""
    var image = ""
    var userId = ""
    var tempUid = "0"
    /** "T" take-away, "D" delivery to the address. */
    var deliveryType = "D"
    var deliveryCharge = 0
    var threshold = 0
    var chargeAmount = 0

    val businessLocation = MutableLiveData<LatLng>()
    val deliveryTypeChanged = MutableLiveData<Int?>()
    val isLoading = MutableLiveData(false)

    init {
        // The settings are fetched once, when the ViewModel is created. Screens observe
        // businessLocation and deliveryTypeChanged for the result.
        viewModelScope.launch {
            try {
                val settings = ApiClient.apiService.getSettings().data
                threshold = settings.deliveryLimit.toInt()
                chargeAmount = settings.deliveryCharge.toInt()
                businessLocation.value = LatLng(settings.businessLatitude.toDouble(), settings.businessLongitude.toDouble())
                // Take-away 1 with home delivery 0 gives 0. Take-away 0 gives 1, whatever home
                // delivery is.
                deliveryTypeChanged.value = when {
                    settings.takeawayNeeded == 1 && settings.homedeliveryNeeded == 1 -> 2
                    settings.takeawayNeeded == 1 -> 0
                    else -> 1
                }
            } catch (e: Exception) {
                // A failure leaves the fields set before it in place and the rest at their
                // defaults, so the LiveData may never get a value.
                Timber.e(e)
            }
        }
    }

    fun resetDelivery() {
        // Only deliveryCharge is cleared; threshold and chargeAmount keep the server's values.
        deliveryCharge = 0
    }

    /** Sends the order; on success keeps the phone number, empties the cart when the order came from it. */
    fun placeOrder(context: Context, amount: String, fromEkart: Boolean, done: (Order?) -> Unit) {
        // A call made while a send is running returns at once, and its done callback is not
        // called.
        if (isLoading.value == true) return
        isLoading.value = true
        val orderRepository = OrderRepository(context)
        val cartDao = AppDatabase.getInstance(context).cartDao()
        viewModelScope.launch {
            val order = try {
                // When fromEkart is true, the cart's orderProducts are sent; otherwise allProducts
                // is sent.
                orderRepository.api.placeOrder(
                    Order(
                        user_id = userId, name = name, number = phone, address = address, price = amount,
                        products = (if (fromEkart) orderProducts else allProducts).toList(),
                        discountedPrice = discountPrice, discountedPercentage = discountPercent, snapshot = image,
                        post_id = postId, deliveryType = deliveryType, latitude = latitude, longitude = longitude
                    )
                ).data.also {
                    // These steps run only on the order the server returned. When fromEkart is
                    // true, the local cart is emptied as well.
                    orderRepository.addCachedNumberId(phone)
                    orderRepository.insert(listOf(it))
                    if (fromEkart) cartDao.deleteAll()
                }
            } catch (e: Exception) {
                // Any exception, whether from the request or from the local writes, makes done
                // receive null.
                Timber.e(e)
                null
            }
            // isLoading is cleared before done runs, so the callback may start another order.
            isLoading.value = false
            done(order)
        }
    }
}
