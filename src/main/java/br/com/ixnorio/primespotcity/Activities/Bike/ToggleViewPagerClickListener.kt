/*
 * Toggles BikeMap's pager on each map tap and ignores the tap position. A visible pager becomes
 * GONE, and a GONE or INVISIBLE pager becomes visible.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.util.Log
import android.view.View

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

class ToggleViewPagerClickListener(private val parent: MapClickListener) : GoogleMap.OnMapClickListener {
    override fun onMapClick(latLng: LatLng?) {
        Log.d("Clicou","no mapa")

        // mViewPager must be set before the first map tap, or the !! throws.
        if (parent.bikeMap.mViewPager!!.visibility == View.VISIBLE) {
            parent.bikeMap.mViewPager!!.visibility = View.GONE
        } else {
            parent.bikeMap.mViewPager!!.visibility = View.VISIBLE
        }
    }

}
