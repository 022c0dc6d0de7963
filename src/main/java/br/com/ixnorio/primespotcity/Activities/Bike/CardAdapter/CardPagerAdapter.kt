/*
 * Feeds a ViewPager with cards built from CardItem entries, using one of three layouts chosen by
 * TYPE. addCardItem and addCardItems append items and keep mData and mViews the same length.
 * instantiateItem inflates a page, binds the item's texts and click handlers, and records its
 * CardView in mViews until destroyItem clears that slot. The first inflated card's elevation
 * becomes the shared base that getBaseElevation and getCardViewAt expose through CardAdapter.
 * Tapping a card's map view stores its item in cardItem and calls openMaps, which launches a geo
 * intent for that item.
 */
package br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils
import br.com.ixnorio.primespotcity.Activities.Bike.BIKE
import br.com.ixnorio.primespotcity.Activities.Bike.PARACYCLES
import br.com.ixnorio.primespotcity.Activities.Bike.ROTES
import br.com.ixnorio.primespotcity.R

class CardPagerAdapter(val TYPE: Int, val context: Context) : PagerAdapter(), CardAdapter {

    /**
     * Holds the most recently bound or tapped item; openMaps reads it, so calling openMaps before
     * any page is bound throws an uninitialized-property error.
     */
    lateinit var cardItem: CardItem

    private var mData = ArrayList<CardItem>()
    /**
     * Index i holds the live CardView for page i, or null while that page is not instantiated.
     */
    private var mViews = ArrayList<CardView?>()
    /**
     * Zero means not yet measured; instantiateItem sets it from the first inflated card.
     */
    private var mBaseElevation: Float = 0f

    private var first = true

    /**
     * Neither add method calls notifyDataSetChanged, so a caller adding items after the pager is
     * attached must make that call.
     */
    fun addCardItem(item: CardItem) {
        mViews.add(null)
        mData.add(item)
    }

    fun addCardItems(arrayList: ArrayList<CardItem>){
        for (item: CardItem in arrayList){
            mViews.add(null)
            mData.add(item)
        }
    }

    fun setInitFirst(){
        first = true
    }

    override fun getBaseElevation(): Float {
        return mBaseElevation
    }

    override fun getCardViewAt(position: Int): CardView? {
        return mViews[position]
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val bikeView = LayoutInflater.from(container.context)
                .inflate(R.layout.item_pager_view_bikes, container, false)

        val paracycleView = LayoutInflater.from(container.context)
                .inflate(R.layout.item_page_adapter_paracycle, container, false)

        var view  = LayoutInflater.from(container.context)
                .inflate(R.layout.item_pager_view_rotes, container, false)

        // BIKE and PARACYCLES swap in their own layouts; ROTES and any other TYPE keep the routes
        // layout.
        if(TYPE == BIKE){
            view = bikeView
        } else if(TYPE == ROTES){

        } else if(TYPE == PARACYCLES){
            view = paracycleView
        }

        container.addView(view)
        bind(mData[position], view)
        // Every layout must contain cardView_information, since its elevation is read without a
        // null check.
        val cardView = view.findViewById<CardView>(R.id.cardView_information)

        // Only the first card sets the base; e.g. if it has elevation 4, every later card reuses 4
        // whatever its own layout declares.
        if (mBaseElevation == 0f) {
            mBaseElevation = cardView.cardElevation
        }

        cardView.maxCardElevation = mBaseElevation * CardAdapter.MAX_ELEVATION_FACTOR
        mViews.set(position, cardView)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        // Clearing the slot makes getCardViewAt return null for pages the pager has dropped.
        mViews.set(position, null)
    }

    private fun bind(item: CardItem, view: View) {

        val titleTextView = view.findViewById<TextView>(R.id.place_name)

        val distanceTextView = view.findViewById<TextView>(R.id.textView_distance)

        val localProximo = view.findViewById<TextView>(R.id.local_proximo)

        val goGoogleMaps = view.findViewById<View>(R.id.googleMaps)

        val tipoRotaCiclovia = view.findViewById<LinearLayout>(R.id.tipo_ciclovia)
        val tipoRotaCiclofaixa = view.findViewById<LinearLayout>(R.id.tipo_ciclofaixa)
        val tipoRotaCiclorota = view.findViewById<LinearLayout>(R.id.tipo_ciclorota)

        cardItem = item

        // Non-route layouts must hold the capacity and address views; the route layout must
        // instead hold the three route-kind rows.
        if(TYPE != ROTES) {
            val capacityTextView = view.findViewById<TextView>(R.id.capacity)
            capacityTextView.text = item.capacidade
            val addressTextView = view.findViewById<TextView>(R.id.textView_address)
            addressTextView.text = item.address
        }else{
            // Kinds 1, 2 and 3 each show a single row; null or any other value shows all three.
            when(item.tipoRota){
                //Se for apenas ciclovia
                1 ->{
                    tipoRotaCiclovia.visibility = View.VISIBLE
                    tipoRotaCiclofaixa.visibility = View.GONE
                    tipoRotaCiclorota.visibility = View.GONE
                }
                //Se for apenas ciclofaixa
                2 ->{
                    tipoRotaCiclovia.visibility = View.GONE
                    tipoRotaCiclofaixa.visibility = View.VISIBLE
                    tipoRotaCiclorota.visibility = View.GONE
                }
                //Se for apenas ciclorota
                3->{
                    tipoRotaCiclovia.visibility = View.GONE
                    tipoRotaCiclofaixa.visibility = View.GONE
                    tipoRotaCiclorota.visibility = View.VISIBLE
                }
                else ->{
                    tipoRotaCiclofaixa.visibility = View.VISIBLE
                    tipoRotaCiclovia.visibility = View.VISIBLE
                    tipoRotaCiclorota.visibility = View.VISIBLE
                }
            }
        }

        if(TYPE == BIKE){
            // Looked up only for BIKE, so only the bike layout needs an alugar_bike view; the
            // click passes a fixed package name to IxnorioUtils.openAppOrPlayIntent.
            val alugarBikeApp = view.findViewById<LinearLayout>(R.id.alugar_bike)
            alugarBikeApp.setOnClickListener {
                IxnorioUtils.openAppOrPlayIntent(context, "br.com.mobilicidade.bikevitoria")
            }
        }

        titleTextView.text = item.title
        distanceTextView.text = item.text

        // No GONE branch is needed because each page is freshly inflated, so a non-first item
        // keeps whatever visibility the layout declares.
        if(item.first){
            localProximo.visibility = View.VISIBLE
        }

        goGoogleMaps.setOnClickListener {
            // Pages are instantiated ahead of time, so point back to this page's item
            cardItem = item
            openMaps()
        }

    }

    fun openMaps(){
        // Example: latLng (-20.3, -40.3), title "A" and address "B" give
        // geo:-20.3,-40.3?q=-20.3,-40.3 (A - B); a null title or address appears as the text null.
        val gmmIntentUri = Uri.parse("geo:${cardItem.latLng.latitude},${cardItem.latLng.longitude}" +
                "?q=${cardItem.latLng.latitude},${cardItem.latLng.longitude} (${cardItem.title} - ${cardItem.address})")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Throws ActivityNotFoundException if no installed app handles the geo URI.
        context.startActivity(mapIntent)
    }
}
