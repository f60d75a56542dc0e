/*
 * Room type converters that turn the entities' List columns into JSON text and back with Moshi.
 * There is one adapter per element type, each built once per Converters instance.
 */
package com.syrano.data.local

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.syrano.data.model.Attachments
import com.syrano.data.model.order.Product

/** Lists are kept as JSON text. */
class Converters {
    /**
     * KotlinJsonAdapterFactory lets Moshi read and write Kotlin data classes such as Attachments
     * and Product by reflection.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val strings = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
    private val attachments = moshi.adapter<List<Attachments>>(Types.newParameterizedType(List::class.java, Attachments::class.java))
    private val products = moshi.adapter<List<Product>>(Types.newParameterizedType(List::class.java, Product::class.java))

    /**
     * A null list stays a null column and back again. For example, listOf("a", "b") is stored as
     * ["a","b"].
     */
    @TypeConverter fun fromStrings(list: List<String>?): String? = list?.let { strings.toJson(it) }
    /**
     * Moshi returns null for the text null and throws on malformed JSON.
     */
    @TypeConverter fun toStrings(json: String?): List<String>? = json?.let { strings.fromJson(it) }
    @TypeConverter fun fromAttachments(list: List<Attachments>?): String? = list?.let { attachments.toJson(it) }
    @TypeConverter fun toAttachments(json: String?): List<Attachments>? = json?.let { attachments.fromJson(it) }
    @TypeConverter fun fromProducts(list: List<Product>?): String? = list?.let { products.toJson(it) }
    @TypeConverter fun toProducts(json: String?): List<Product>? = json?.let { products.fromJson(it) }
}
