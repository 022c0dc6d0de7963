/*
 * Jackson binding target whose codgeo is a nullable String, unlike the Int codGeo beside it;
 * undeclared properties are ignored.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AttributesRotes(
    val OBJECTID: Int,
    val descricao: String?,
    val codgeo: String?,
    val extensao: Double,
    val tipo: Int,
    val situacao: Int
)
