// Stand-in for the Maps SDK's LatLng (com.google.android.gms.maps.model), not the real library.
package com.google.android.gms.maps.model

/** A point on the earth, in degrees. */
class LatLng(val latitude: Double, val longitude: Double)
