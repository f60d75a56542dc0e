// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), not the real library.
package com.google.android.gms.location

class LocationRequest {
    /** PRIORITY_HIGH_ACCURACY listens to GPS and the network; anything else to the network only. */
    var priority: Int = BALANCED_POWER_ACCURACY

    /** A hint only: the platform providers' fixes are passed on as they come. */
    var isWaitForAccurateLocation: Boolean = false

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        /**
         * This constant is private here, unlike the library's public
         * PRIORITY_BALANCED_POWER_ACCURACY.
         */
        private const val BALANCED_POWER_ACCURACY = 102
    }
}
