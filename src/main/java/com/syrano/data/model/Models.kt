/*
 * Request and response shapes for the server, plus the Room entities for the local tables. Each
 * entity names its table and its primary key, and List properties are written as JSON by
 * Converters. Serializable types can travel in a Bundle or an Intent.
 */
package com.syrano.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syrano.data.model.order.Product
import java.io.Serializable

/** The answer of most endpoints: `{"data": ...}`. */
data class ApiResponse<T>(val data: T)

/** `type` is "image", "pdf" or "doc"; `link` and `thumbnail` are paths under the media host. */
data class Attachments(val type: String, val link: String, val thumbnail: String?, val name: String?) : Serializable

/**
 * id is the key, so ChannelDao's REPLACE insert overwrites a channel that has the same id.
 */
@Entity(tableName = "channels")
data class QChannels(@PrimaryKey val id: String, val name: String)

/** Asks for the channels, the product categories, or (with `channels`) the posts of those channels. */
data class RequestChannels(val channels: List<String> = emptyList())

/**
 * The channel list sits two levels deep, under data.value.
 */
data class ResponseChannels(val data: Data) {
    data class Data(val value: List<QChannels>)
}

/** A product of the store; `quantity` is how many of it the cart holds (null: none). */
@Entity(tableName = "store")
data class Store(
    @PrimaryKey val productId: String,
    val name: String,
    val description: String,
    val measurement: String,
    val unit: String,
    val price: String,
    val exclusive_price: String?,
    val images: List<String>,
    val quantity: String?,
    val availableStock: Int?,
    val categoryId: Int
) : Serializable

/**
 * One row per product, keyed by productId. Quantity and prices are kept as text and images as a
 * JSON list.
 */
@Entity(tableName = "cart")
data class Cart(
    @PrimaryKey val productId: String,
    val productName: String,
    val measurement: String,
    val unit: String,
    val priceUnit: String,
    val images: List<String>,
    val quantity: String,
    val actual_price: String,
    val availableStock: Int?
)

/**
 * categoryId is the number that StoreDao.getStores and RequestProducts filter by.
 */
data class Category(val categoryId: Int, val name: String)

data class RequestProducts(val categoryId: Int = 0)

/**
 * Every property has a default, so an Order can be built with no arguments. products is stored as
 * JSON through Converters, and latitude and longitude default to 0.0.
 */
@Entity(tableName = "orders")
data class Order(
    @PrimaryKey val orderId: String = "",
    val token: String = "",
    val user_id: String = "",
    val name: String = "",
    val number: String = "",
    val address: String = "",
    val price: String = "",
    val products: List<Product> = emptyList(),
    val discountedPrice: String? = null,
    val discountedPercentage: String? = null,
    val datetime: String = "",
    val paymentMode: String = "C",
    val isDelivered: Boolean = false,
    val status: String = "N",
    val snapshot: String = "",
    val post_id: String = "",
    val deliveryType: String = "T",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
) : Serializable

/**
 * Orders sit directly under data as a list.
 */
data class MyOrderResponse(val data: List<Order>)

/** Orders placed with any of `numbers`, or by `user_id`; `order_id` narrows to one order when set. */
data class RequestMyOrder(val order_id: String, val numbers: List<String>, val user_id: String)

data class RequestMyOrder2(val order_id: String, val user_id: String)

/**
 * serviceId is the key, and ServiceDao sorts by it as text.
 */
@Entity(tableName = "services")
data class Service(
    @PrimaryKey val serviceId: String,
    val user_id: String,
    val name: String,
    val number: String,
    val address: String,
    val details: String,
    val status: String
)

/** `exclusive`: the customer pays the products' exclusive prices. */
data class Profile(val user_id: String, val name: String, val phone: String, val photo_privacy: String, val exclusive: Boolean = false)

/**
 * Request body for ProfileRepository's profile fetch.
 */
data class RequestUser(val user_id: String)

data class RequestRegister(val phone: String)

data class RequestUpdateNotification(val uid: String, val token: String)

/**
 * NotificationUpdateObserver keeps temp_uid from this answer.
 */
data class ResponseUpdateNotification(val temp_uid: String)
