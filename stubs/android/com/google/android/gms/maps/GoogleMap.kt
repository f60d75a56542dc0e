// Stand-in for the Maps SDK's GoogleMap (com.google.android.gms.maps), not the real library: keeps the camera's
// target and zoom and the click listener that MapView calls with the tapped point.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class GoogleMap internal constructor() {
    internal var target = LatLng(0.0, 0.0)
    internal var zoom = 2f
    internal var clickListener: OnMapClickListener? = null

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun moveCamera(update: CameraUpdate) {
        target = update.target
        zoom = update.zoom
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        clickListener = listener
    }
}
