package com.syrano.ui.map

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

/** A map centred on the extras "lat"/"lon"; a tap picks the point and returns it as "latitude"/"longitude". */
class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mapView = MapView(this)
        setContentView(mapView)
        mapView.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val position = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lon", 0.0))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
        googleMap.setOnMapClickListener {
            setResult(RESULT_OK, Intent().putExtra("latitude", it.latitude).putExtra("longitude", it.longitude))
            finish()
        }
    }
}
