// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location), not the real library.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
    open fun onLocationAvailability(availability: LocationAvailability) {}
}
