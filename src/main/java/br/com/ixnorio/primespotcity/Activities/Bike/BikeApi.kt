package br.com.ixnorio.primespotcity.Activities.Bike

import retrofit2.Call
import retrofit2.http.GET

/**
 * ArcGIS-style feature queries under the RetrofitFactory root: every feature with all its
 * attributes, geometry in WGS84 (x = longitude, y = latitude).
 */
interface BikeApi {

    @GET("bikes/query?where=1%3D1&outFields=*&outSR=4326&f=json")
    fun getBikes(): Call<ResponseBikes>

    @GET("paracycles/query?where=1%3D1&outFields=*&outSR=4326&f=json")
    fun getParacycles(): Call<ResponseParacycles>

    @GET("rotes/query?where=1%3D1&outFields=*&outSR=4326&f=json")
    fun getRotes(): Call<ResponseRotes>
}
