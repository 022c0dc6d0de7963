package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A bare number array: index 0 is longitude, index 1 latitude.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class latLng : ArrayList<Double >()
