/*
 * The top-level JSON reply whose features array becomes FeatureBike items.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseBikes(

        val features: ArrayList<FeatureBike >
)
