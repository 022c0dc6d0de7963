/*
 * Jackson binding target for one record's attributes; extra JSON properties are dropped, and only
 * String fields accept null.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AttributesBike(
    val OBJECTID: Int,
    val nome: String?,
    val local: String?,
    val implantada: String?,
    val codGeo: Int,
    val bikeKids: String?
)
