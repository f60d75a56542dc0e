/*
 * Checks Moshi reading and writing of UserSettings. It covers every field being read, keys written
 * in order, optional fields allowed to be null or absent, and unknown keys skipped. It also covers
 * required fields failing with their name, and null being refused on writing.
 */
package com.syrano.data.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class UserSettingsJsonTest {
    private val adapter = Moshi.Builder().build().adapter(UserSettings::class.java)

    private val full = """{"businessLatitude":"10.5","businessLongitude":"76.2","deliveryCharge":"30",
        "deliveryLimit":"5","orderLimit":"100","maxDeliveryLimit":12,"takeawayNeeded":1,
        "homedeliveryNeeded":0,"shopClosed":1,"closedMessage":"Closed today"}"""

    @Test
    fun readsEveryFieldAndWritesKeysInOrder() {
        val settings = adapter.fromJson(full)!!
        assertEquals(UserSettings("10.5", "76.2", "30", "5", "100", 12, 1, 0, 1, "Closed today"), settings)
        // toJson writes compact JSON. So the input, with all whitespace stripped and the message's
        // one space put back, must match it exactly, which checks the key order too.
        assertEquals(full.replace(Regex("\\s"), "").replace("Closedtoday", "Closed today"), adapter.toJson(settings))
    }

    @Test
    fun optionalFieldsMayBeNullOrAbsentAndUnknownKeysAreSkipped() {
        // maxDeliveryLimit is swapped for an unknown nested key. That leaves it absent, and the
        // reader must skip an object holding an array.
        val json = full.replace("\"maxDeliveryLimit\":12,", "\"extra\":{\"a\":[1,2]},")
            .replace("\"shopClosed\":1", "\"shopClosed\":null")
        val settings = adapter.fromJson(json)!!
        assertNull(settings.maxDeliveryLimit)
        assertNull(settings.shopClosed)
        assertEquals("Closed today", settings.closedMessage)
    }

    @Test
    fun missingOrNullRequiredFieldFailsNamingIt() {
        val missing = assertThrows(JsonDataException::class.java) {
            adapter.fromJson(full.replace("\"orderLimit\":\"100\",", ""))
        }
        // The message is passed as the assert message, so a failure shows it.
        assertTrue(missing.message, missing.message!!.contains("orderLimit"))
        val explicitNull = assertThrows(JsonDataException::class.java) {
            adapter.fromJson(full.replace("\"takeawayNeeded\":1", "\"takeawayNeeded\":null"))
        }
        assertTrue(explicitNull.message, explicitNull.message!!.contains("takeawayNeeded"))
    }

    @Test
    fun writingNullThrows() {
        assertThrows(NullPointerException::class.java) { UserSettingsJsonAdapter(Moshi.Builder().build()).toJson(null) }
    }
}
