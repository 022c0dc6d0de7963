/*
 * Forwards map camera-idle events to the BikeMap reached through the RotesClickListener that
 * installed it.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap

class RotesCameraIdleListener(private val parent: RotesClickListener) :
    GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        parent.bikeMap.onCameraIdle()
    }

}
