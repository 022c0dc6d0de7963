/*
 * Switches BikeMap into paracycle mode when its button is tapped. It hides the pager, sets
 * optionMap to PARACYCLES, highlights the paracycle button and hides any route polylines. It then
 * clears the map, installs the paracycle camera and marker listeners, and loads the paracycle
 * markers.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.support.v7.widget.CardView
import android.view.View

import br.com.ixnorio.primespotcity.R

class ParacycleClickListener(val bikeMap: BikeMap) : View.OnClickListener {
    override fun onClick(v: View?) {

        //Alterar o estado da variável
        //Esconder a ViewPager
        bikeMap.mViewPager!!.visibility = View.INVISIBLE
        bikeMap.optionMap = PARACYCLES
        bikeMap.findViewById<CardView>(R.id.button_bikes).alpha = 0.65f
        bikeMap.findViewById<CardView>(R.id.button_paracycle).alpha = 1f
        bikeMap.findViewById<CardView>(R.id.button_rotes).alpha = 0.65f
        //Remover rotas se necessário
        if (bikeMap.listFeatureRotes?.isNotEmpty() == true) {
            bikeMap.listFeatureRotes!!.forEach {
                it.polyline.isVisible = false
            }

        }
        //Esconder bicicletários se necessário
        bikeMap.googleMap.clear()
        bikeMap.googleMap.clear()
        bikeMap.googleMap.setOnCameraIdleListener(ParacycleCameraIdleListener(this))
        bikeMap.googleMap.setOnMarkerClickListener(ParacycleMarkerClickListener(this))
        // This is the same cluster manager field the bikes mode checks. If bikes mode created it
        // first, setUpClusterParacycle is skipped and only loadParacycles runs.
        if (bikeMap.mClusterManager == null) {
            bikeMap.setUpClusterParacycle()
        } else {
            bikeMap.loadParacycles()
        }
    }
}
