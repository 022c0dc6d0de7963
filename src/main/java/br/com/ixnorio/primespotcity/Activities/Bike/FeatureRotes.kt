/*
 * Route read from JSON by Jackson, with unknown fields ignored; it is not a ClusterItem and
 * carries a map Polyline.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.android.gms.maps.model.Polyline

@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureRotes(
    val attributes: AttributesRotes,
    val geometry: GeometryRotes
) {
    var first = false
    var distance: Double = 0.0
    /**
     * Reading this before setPlyline throws UninitializedPropertyAccessException.
     */
    lateinit var polyline: Polyline
    var tag: Int = 0

    fun setPlyline(polyline: Polyline){
        this.polyline = polyline
    }
}
