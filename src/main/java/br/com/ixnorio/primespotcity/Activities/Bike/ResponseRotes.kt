/*
 * The top-level JSON reply whose features array becomes FeatureRotes items.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ResponseRotes(

        val features: ArrayList<FeatureRotes>
)
