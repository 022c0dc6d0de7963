/*
 * Hands each marker tap in paracycle mode to BikeMap.markerClickListener, ignoring which marker
 * was tapped.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class ParacycleMarkerClickListener(private val parent: ParacycleClickListener) :
    GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker?): Boolean {
        return parent.bikeMap.markerClickListener()
    }

}
