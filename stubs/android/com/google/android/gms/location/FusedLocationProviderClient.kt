// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location), not the real
// library: it joins the platform LocationManager's providers.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The newest fix that an enabled provider still holds, or null when none holds one. */
    val lastLocation: Task<Location?>
        get() = Tasks.forResult(
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        )

    /**
     * Delivers each new fix of the request's providers to [callback] on [looper], after telling it whether any of
     * those providers is enabled. A callback registered again, by any client, replaces its earlier registration.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        removeLocationUpdates(callback)
        val wanted = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        } else {
            listOf(LocationManager.NETWORK_PROVIDER)
        }
        val providers = wanted.filter { it in locationManager.allProviders }
        val available = providers.any { locationManager.isProviderEnabled(it) }
        // Availability is reported once, at registration, whereas the library also reports each
        // later change.
        Handler(looper).post { callback.onLocationAvailability(LocationAvailability(available)) }
        // Every platform fix is passed on at once (0 ms, 0 m), without the interval or batching
        // that the library applies.
        val updates = providers.map { provider ->
            LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
                .also { locationManager.requestLocationUpdates(provider, 0L, 0f, it, looper) }
        }
        listeners[callback] = { updates.forEach { locationManager.removeUpdates(it) } }
        return Tasks.forResult(null)
    }

    /** Stops the updates of [callback], whichever client asked for them. */
    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.invoke()
        return Tasks.forResult(null)
    }

    private companion object {
        /** callback -> what stops its updates */
        val listeners = HashMap<LocationCallback, () -> Unit>()
    }
}
