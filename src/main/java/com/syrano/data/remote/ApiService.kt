package com.syrano.data.remote

import com.syrano.data.model.ApiResponse
import com.syrano.data.model.Category
import com.syrano.data.model.MyOrderResponse
import com.syrano.data.model.Order
import com.syrano.data.model.Profile
import com.syrano.data.model.Queue
import com.syrano.data.model.RequestChannels
import com.syrano.data.model.RequestMyOrder
import com.syrano.data.model.RequestMyOrder2
import com.syrano.data.model.RequestProducts
import com.syrano.data.model.RequestRegister
import com.syrano.data.model.RequestUpdateNotification
import com.syrano.data.model.RequestUser
import com.syrano.data.model.ResponseChannels
import com.syrano.data.model.ResponseUpdateNotification
import com.syrano.data.model.Service
import com.syrano.data.model.Store
import com.syrano.data.model.UserSettings
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The app's server (relative paths go to [ApiClient.BASE_URL]). */
interface ApiService {
    @POST
    fun updateNotification(@Url url: String, @Body body: RequestUpdateNotification): Observable<ResponseUpdateNotification>

    @POST
    fun getProductCategories(@Body body: RequestChannels, @Url url: String): Call<ApiResponse<List<Category>>>

    @POST
    fun getMyOrders(@Url url: String, @Body body: RequestMyOrder): Call<MyOrderResponse>

    @POST
    fun getMyOrdersByUser(@Url url: String, @Body body: RequestMyOrder2): Call<MyOrderResponse>

    @POST("app_get_channels")
    fun fetchChannels(@Body body: RequestChannels): Call<ResponseChannels>

    /** The posts of `body.channels` (every post when empty). */
    @POST("app_get_queues")
    suspend fun getQueues(@Body body: RequestChannels): ApiResponse<List<Queue>>

    /** The products of `body.categoryId` (every product when 0). */
    @POST("app_get_products")
    suspend fun getProducts(@Body body: RequestProducts): ApiResponse<List<Store>>

    @GET("app_get_offers")
    suspend fun getOffers(): ApiResponse<List<Store>>

    /** The store's settings (`data` is parsed by UserSettingsJsonAdapter). */
    @GET("app_get_settings")
    suspend fun getSettings(): ApiResponse<UserSettings>

    /** `data` is null when no profile has that user id. */
    @POST("app_get_profile")
    suspend fun getProfile(@Body body: RequestUser): ApiResponse<Profile?>

    /** The profile of a verified phone; a phone not yet known gets a new user id. */
    @POST("app_register")
    suspend fun registerPhone(@Body body: RequestRegister): ApiResponse<Profile>

    /** The server gives the order its orderId, token, datetime and status, stores it and answers it. */
    @POST("app_place_order")
    suspend fun placeOrder(@Body order: Order): ApiResponse<Order>

    @POST("app_get_myservices")
    suspend fun getMyServices(@Body body: RequestUser): ApiResponse<List<Service>>
}
