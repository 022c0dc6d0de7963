/*
 * Holds the route paths read from JSON and turns the first path into Google Maps LatLng points.
 * Call setInitLatLong before getArrayLatLong.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.android.gms.maps.model.LatLng

@JsonIgnoreProperties(ignoreUnknown = true)
data class GeometryRotes(

        val paths: ArrayList<Path >
) {
    /**
     * Unset until setInitLatLong runs, so an earlier read throws.
     */
    lateinit var arrayLatLng:ArrayList<LatLng>

    /**
     * Builds a new list on each call. An empty paths list throws. A point [-40.3, -20.3] becomes
     * LatLng(-20.3, -40.3).
     */
    fun setInitLatLong () {
        arrayLatLng = ArrayList()
        var i: Int = 0
        // Points of the first path come as [x, y], i.e. longitude before latitude
        while (i< paths[0].size){
                val latitude: Double = paths[0][i][1]
                val longitude: Double = paths[0][i][0]
                arrayLatLng.add(LatLng(latitude,longitude))
            i++
        }
    }


    fun getArrayLatLong (): ArrayList<LatLng>{
        return arrayLatLng
    }
}
