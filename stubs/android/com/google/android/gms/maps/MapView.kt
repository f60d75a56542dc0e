// Stand-in for the Maps SDK's MapView and OnMapReadyCallback (com.google.android.gms.maps), not the real library: a
// plain view, no tiles, over a flat (equirectangular) projection around the camera's target; a tap is turned into the
// point under it and handed to the map's click listener.
package com.google.android.gms.maps

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.model.LatLng

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val map = GoogleMap()

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0))
    }

    /** The map is handed over on the main thread once the view is set up. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        post { callback.onMapReady(map) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any touch that lifts counts as a click, even after a drag, whereas the library pans on
        // drags and reports clicks only for taps.
        if (event.action == MotionEvent.ACTION_UP) {
            // At zoom z the world is 256 * 2^z dp wide
            val degreesPerPixel = 360.0 / (256 * Math.pow(2.0, map.zoom.toDouble()) * resources.displayMetrics.density)
            val latitude = (map.target.latitude - (event.y - height / 2f) * degreesPerPixel).coerceIn(-85.0, 85.0)
            val longitude = (map.target.longitude + (event.x - width / 2f) * degreesPerPixel + 540) % 360 - 180
            map.clickListener?.onMapClick(LatLng(latitude, longitude))
        }
        return true
    }
}
