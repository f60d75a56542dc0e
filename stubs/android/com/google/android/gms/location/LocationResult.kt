// Stand-in for Google Play services' LocationResult (com.google.android.gms.location), not the real library.
package com.google.android.gms.location

import android.location.Location

/** The fixes delivered together, oldest first. */
class LocationResult internal constructor(val locations: List<Location>)
