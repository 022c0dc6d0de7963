/*
 * Holds one record's attribute values for Jackson to fill from JSON, ignoring any undeclared
 * properties.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Attributes(
    val OBJECTID: Int,
    val codGeo: Int,
    val numero: Int,
    val endereco: String?,
    val capacidade: Int,
    val pontoReferencia: String?
)
