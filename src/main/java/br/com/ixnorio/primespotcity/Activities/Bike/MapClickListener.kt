/*
 * Sends each map tap to a newly built ToggleViewPagerClickListener, which shows or hides BikeMap's
 * pager.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

class MapClickListener(val bikeMap: BikeMap) : GoogleMap.OnMapClickListener {
    override fun onMapClick(latLng: LatLng?) {
        ToggleViewPagerClickListener(this).onMapClick(latLng)
    }

}
