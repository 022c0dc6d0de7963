/*
 * Switches BikeMap into routes mode. It sets optionMap to ROTES, removes the pager, highlights the
 * routes button, clears the map and draws the routes through loadSetUpPolylines.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.support.v7.widget.CardView
import android.view.View

import br.com.ixnorio.primespotcity.R

class RotesClickListener(val bikeMap: BikeMap) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A few steps below, RotesSecondMarkerClickListener replaces this listener, so that one
        // stays installed.
        bikeMap.googleMap.setOnMarkerClickListener(RotesFirstMarkerClickListener(this))
        // GONE, unlike INVISIBLE in the other two modes, also frees the pager's layout space.
        bikeMap.mViewPager!!.visibility = View.GONE
        bikeMap.optionMap = ROTES
        bikeMap.findViewById<CardView>(R.id.button_bikes).alpha = 0.65f
        bikeMap.findViewById<CardView>(R.id.button_paracycle).alpha = 0.65f
        bikeMap.findViewById<CardView>(R.id.button_rotes).alpha = 1f
        bikeMap.googleMap.clear()
        bikeMap.googleMap.setOnCameraIdleListener(RotesCameraIdleListener(this))
        bikeMap.googleMap.setOnMarkerClickListener(RotesSecondMarkerClickListener(this))
        bikeMap.loadSetUpPolylines()
    }

}
