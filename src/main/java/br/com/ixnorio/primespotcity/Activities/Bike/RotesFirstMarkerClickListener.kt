/*
 * Passes the tapped marker, which may be null, to BikeMap.onMarkerClickRote and returns whether
 * the tap was consumed.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class RotesFirstMarkerClickListener(private val parent: RotesClickListener) :
    GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker?): Boolean {
        return parent.bikeMap.onMarkerClickRote(marker)
    }

}
