/*
 * Hands each marker tap in bikes mode to BikeMap.markerClickListener without passing on the tapped
 * marker.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class BikesMarkerClickListener(private val parent: BikesClickListener) :
    GoogleMap.OnMarkerClickListener {
    /**
     * The returned Boolean tells the map whether the tap was consumed, and true suppresses the
     * default marker behavior.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return parent.bikeMap.markerClickListener()
    }

}
