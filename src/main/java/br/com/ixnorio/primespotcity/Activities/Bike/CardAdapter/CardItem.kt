/*
 * Holds one pager card's data: display texts, map coordinates, a flag revealing an extra label and
 * an optional route kind.
 */
package br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter

import com.google.android.gms.maps.model.LatLng

class CardItem(val first: Boolean,
               var title: String?, var address: String?,
               var text: String?,
               var capacidade: String?,
               val latLng: LatLng,
               val tipoRota: Int? = null) {

}
