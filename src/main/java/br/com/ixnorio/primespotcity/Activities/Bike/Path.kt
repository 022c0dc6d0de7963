/*
 * One JSON path: an array of latLng points, each a number array.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class Path : ArrayList<latLng  >()
