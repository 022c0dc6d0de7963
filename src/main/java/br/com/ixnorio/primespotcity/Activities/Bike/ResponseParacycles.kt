/*
 * The top-level JSON reply whose features array becomes Feature items.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseParacycles(

        val features: ArrayList<Feature >
)
