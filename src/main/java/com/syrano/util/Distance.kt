/*
 * Computes the haversine distance on a sphere with Earth's mean radius.
 */
package com.syrano.util

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_KM = 6371.0

/** Great-circle distance in kilometres (haversine); both latitudes come first, then both longitudes. */
fun distanceBetween(lat1: Double, lat2: Double, lon1: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    // Example: from (0, 0) to (0, 1) degrees, a ≈ 7.615e-5 and asin(sqrt(a)) ≈ 0.008727, which
    // times 12742 gives about 111.2 km.
    return 2 * EARTH_RADIUS_KM * asin(sqrt(a))
}
