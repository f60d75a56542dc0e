package com.syrano.data.model.order

import java.io.Serializable

/** A product as an order carries it. */
data class Product(
    val productId: String,
    val name: String,
    val price: String,
    val exclusivePrice: String?,
    val quantity: String,
    val measurement: String,
    val unit: String,
    val images: List<String>
) : Serializable
