/*
 * Builds a Retrofit BikeApi that logs its HTTP traffic, decodes JSON replies into the Kotlin data
 * classes with Jackson, and runs callbacks on the main thread. Each call to BikeVitoriaApi creates
 * a new OkHttp client and Retrofit instance, and nothing is cached between calls.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.os.Handler
import android.os.Looper
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class RetrofitFactory {

fun BikeVitoriaApi (): BikeApi {

        val interceptor = HttpLoggingInterceptor()
        // BODY logs the headers and full bodies of every request and response.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
        val retrofit = Retrofit.Builder()
                .baseUrl("http://proxygis.vitoria.es.gov.br/")
                .client(client)
                // Callbacks on the main thread, where Retrofit puts them by itself only on Dalvik.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(JacksonConverterFactory.create(ObjectMapper().registerKotlinModule()))
                .build()

        return retrofit.create(BikeApi::class.java)
}
}
