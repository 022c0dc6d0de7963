/*
 * Three distinct Int codes, 0 to 2, one per map option.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

val BIKE:Int = 0
val PARACYCLES: Int = 1
val ROTES: Int = 2
