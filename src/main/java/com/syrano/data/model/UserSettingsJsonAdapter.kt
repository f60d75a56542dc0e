/*
 * Converts UserSettings to and from a JSON object with Moshi. fromJson reads keys in any order and
 * matches each one against the options table by its index. It holds each value in a nullable local
 * and builds the object only after endObject, so a missing required key fails with missingProperty
 * and an explicit null fails with unexpectedNull. The three value adapters come from the Moshi
 * instance once, at construction, and both directions share them. toJson writes all ten keys in
 * declaration order, including nulls for the two optional integers.
 */
package com.syrano.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class UserSettingsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSettings>() {
  /**
   * The index of each name here is its branch number in the when in fromJson, so reordering this
   * list without renumbering the branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("businessLatitude",
      "businessLongitude", "deliveryCharge", "deliveryLimit", "orderLimit", "maxDeliveryLimit",
      "takeawayNeeded", "homedeliveryNeeded", "shopClosed", "closedMessage")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "businessLatitude")

  /**
   * Uses the boxed Int type, so a JSON null comes back as null instead of failing;
   * maxDeliveryLimit and shopClosed use it.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxDeliveryLimit")

  /**
   * This is the primitive int adapter, and its callers still guard its result with unexpectedNull.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "takeawayNeeded")

  override fun fromJson(reader: JsonReader): UserSettings {
    var businessLatitude: String? = null
    var businessLongitude: String? = null
    var deliveryCharge: String? = null
    var deliveryLimit: String? = null
    var orderLimit: String? = null
    // maxDeliveryLimit and shopClosed stay null when their key is absent or holds null, and both
    // cases end up as null in the result.
    var maxDeliveryLimit: Int? = null
    var takeawayNeeded: Int? = null
    var homedeliveryNeeded: Int? = null
    var shopClosed: Int? = null
    var closedMessage: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the option index, or -1 for a name that is not in options.
      when (reader.selectName(options)) {
        0 -> businessLatitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "businessLatitude", "businessLatitude", reader)
        1 -> businessLongitude = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "businessLongitude", "businessLongitude", reader)
        2 -> deliveryCharge = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "deliveryCharge", "deliveryCharge", reader)
        3 -> deliveryLimit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "deliveryLimit", "deliveryLimit", reader)
        4 -> orderLimit = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderLimit",
            "orderLimit", reader)
        5 -> maxDeliveryLimit = nullableIntAdapter.fromJson(reader)
        6 -> takeawayNeeded = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "takeawayNeeded", "takeawayNeeded", reader)
        7 -> homedeliveryNeeded = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "homedeliveryNeeded", "homedeliveryNeeded", reader)
        8 -> shopClosed = nullableIntAdapter.fromJson(reader)
        9 -> closedMessage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "closedMessage", "closedMessage", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value means extra keys are ignored rather than
          // rejected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required field still null here was absent from the object; for example, JSON lacking
    // closedMessage throws missingProperty naming closedMessage.
    return UserSettings(
        businessLatitude = businessLatitude ?: throw Util.missingProperty("businessLatitude",
            "businessLatitude", reader),
        businessLongitude = businessLongitude ?: throw Util.missingProperty("businessLongitude",
            "businessLongitude", reader),
        deliveryCharge = deliveryCharge ?: throw Util.missingProperty("deliveryCharge",
            "deliveryCharge", reader),
        deliveryLimit = deliveryLimit ?: throw Util.missingProperty("deliveryLimit",
            "deliveryLimit", reader),
        orderLimit = orderLimit ?: throw Util.missingProperty("orderLimit", "orderLimit", reader),
        maxDeliveryLimit = maxDeliveryLimit,
        takeawayNeeded = takeawayNeeded ?: throw Util.missingProperty("takeawayNeeded",
            "takeawayNeeded", reader),
        homedeliveryNeeded = homedeliveryNeeded ?: throw Util.missingProperty("homedeliveryNeeded",
            "homedeliveryNeeded", reader),
        shopClosed = shopClosed,
        closedMessage = closedMessage ?: throw Util.missingProperty("closedMessage", "closedMessage",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserSettings?) {
    // A null top-level value is refused; wrapping the adapter with nullSafe() lets it be written
    // as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("businessLatitude")
    stringAdapter.toJson(writer, value_.businessLatitude)
    writer.name("businessLongitude")
    stringAdapter.toJson(writer, value_.businessLongitude)
    writer.name("deliveryCharge")
    stringAdapter.toJson(writer, value_.deliveryCharge)
    writer.name("deliveryLimit")
    stringAdapter.toJson(writer, value_.deliveryLimit)
    writer.name("orderLimit")
    stringAdapter.toJson(writer, value_.orderLimit)
    writer.name("maxDeliveryLimit")
    // Writes JSON null when the value is null, so the key is always present in the output.
    nullableIntAdapter.toJson(writer, value_.maxDeliveryLimit)
    writer.name("takeawayNeeded")
    intAdapter.toJson(writer, value_.takeawayNeeded)
    writer.name("homedeliveryNeeded")
    intAdapter.toJson(writer, value_.homedeliveryNeeded)
    writer.name("shopClosed")
    nullableIntAdapter.toJson(writer, value_.shopClosed)
    writer.name("closedMessage")
    stringAdapter.toJson(writer, value_.closedMessage)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(UserSettings)"
  }
}
