/*
 * Forwards map camera-idle events to the BikeMap reached through the BikesClickListener that
 * installed it.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap

class BikesCameraIdleListener(private val parent: BikesClickListener) :
    GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        parent.bikeMap.onCameraIdle()
    }

}
