/*
 * Forwards map camera-idle events to the BikeMap reached through the ParacycleClickListener that
 * installed it.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.google.android.gms.maps.GoogleMap

class ParacycleCameraIdleListener(private val parent: ParacycleClickListener) :
    GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        parent.bikeMap.onCameraIdle()
    }

}
