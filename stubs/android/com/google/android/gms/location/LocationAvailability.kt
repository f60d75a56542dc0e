// Stand-in for Google Play services' LocationAvailability (com.google.android.gms.location), not the real library.
package com.google.android.gms.location

/** Whether any provider that a request listens to is enabled. */
class LocationAvailability internal constructor(val isLocationAvailable: Boolean)
