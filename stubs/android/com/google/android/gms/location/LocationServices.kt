// Stand-in for Google Play services' LocationServices (com.google.android.gms.location), not the real library.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
