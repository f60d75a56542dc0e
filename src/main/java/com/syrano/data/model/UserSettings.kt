/*
 * Holds a business's location, delivery and order limits, takeaway and home-delivery settings, and
 * closed-shop status, and can be serialized both as JSON and by Java.
 */
package com.syrano.data.model

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class UserSettings(
    var businessLatitude : String,
    var businessLongitude : String,
    var deliveryCharge: String,
    var deliveryLimit : String,
    var orderLimit : String,
    val maxDeliveryLimit: Int?,
    val takeawayNeeded: Int,
    val homedeliveryNeeded: Int,
    val shopClosed: Int?,
    val closedMessage: String
) : Serializable
