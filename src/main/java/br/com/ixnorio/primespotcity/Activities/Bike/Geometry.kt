/*
 * A point with x and y doubles, read from JSON.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Geometry(

        val x: Double,
        val y: Double
)
