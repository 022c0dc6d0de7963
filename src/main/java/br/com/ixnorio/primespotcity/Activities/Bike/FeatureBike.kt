/*
 * Clustered map point carrying AttributesBike, read from JSON by Jackson with unknown fields
 * ignored; ClusterManager places it at latLong.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

@JsonIgnoreProperties(ignoreUnknown = true)
data class FeatureBike(
    val attributes: AttributesBike,
    val geometry: Geometry
): ClusterItem {
    var first = false
    var distance: Double = 0.0

    override fun getPosition(): LatLng {
        return latLong
    }
    /**
     * Built once from geometry, y as latitude and x as longitude; reassigning it changes
     * getPosition.
     */
    var latLong = LatLng(geometry.y, geometry.x)
}
