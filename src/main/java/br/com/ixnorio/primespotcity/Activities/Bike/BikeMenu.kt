/*
 * Shows the bike menu screen and opens the BikeMap activity for one of three modes chosen by a
 * card tap. Each card passes its own constant to onClick, and the back image reuses the normal
 * back handling.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.widget.ImageView

import br.com.ixnorio.primespotcity.R

class BikeMenu : AppCompatActivity(){

    val restApi: BikeApi
    init {
        restApi = RetrofitFactory().BikeVitoriaApi()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bike_menu)
        findViewById<CardView>(R.id.rent_bike).setOnClickListener { onClick(BIKE) }
        findViewById<CardView>(R.id.bicycle_routes).setOnClickListener { onClick(ROTES) }
        findViewById<CardView>(R.id.paracycle).setOnClickListener { onClick(PARACYCLES) }
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }
    /**
     * The mode travels as an Int extra under the key "option", so the receiving screen has to read
     * it under that same key to pick bikes, routes or paracycles.
     */
    fun onClick(option : Int){
        val intent = Intent(this, BikeMap::class.java)
        intent.putExtra("option", option)
        this.startActivity(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
