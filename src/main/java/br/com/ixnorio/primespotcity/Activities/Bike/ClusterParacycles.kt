/*
 * Draws a list of Feature items as clustered map markers and links a tapped marker to a ViewPager
 * page. initCluster must run first to store the map, context, pager and list. start then builds
 * the ClusterManager and renderer, routes map clicks and camera-idle events through it, and adds
 * the items. As ParacycleRenderer draws each item, it records the Feature-to-Marker pair in mapa.
 * onClusterItemClick and setIconPageView read mapa to dim all markers and raise the selected one.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View

import br.com.ixnorio.primespotcity.R

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class ClusterParacycles : ClusterManager.OnClusterClickListener<Feature>, ClusterManager.OnClusterInfoWindowClickListener<Feature>, ClusterManager.OnClusterItemClickListener<Feature>, ClusterManager.OnClusterItemInfoWindowClickListener<Feature> {
    private var iconClicked = false
    private var mContext : Context? = null
    private var mClusterManager: ClusterManager<Feature>? = null
    private var  mGoogleMap : GoogleMap? = null
    private var  mViewPager  : ViewPager? = null
    private var mList : List<Feature>? = null
    var mapa : HashMap<Feature, Marker>? = null

    /**
     * Returning true consumes a tap on a cluster, so the map shows no info window and makes no
     * camera move for it.
     */
    override fun onClusterClick(cluster: Cluster<Feature>?): Boolean {
        return true
    }

    fun initCluster(map: GoogleMap, mContext: Context , viewPager : ViewPager, mListArray : List<Feature>){
        mGoogleMap = map
        this.mContext = mContext
        mViewPager = viewPager
        mList = mListArray
        // ParacycleRenderer fills this as markers render. Keys compare by attributes and geometry
        // only.
        mapa = hashMapOf()
    }

    override fun onClusterInfoWindowClick(cluster: Cluster<Feature>) {

    }

    /**
     * Runs when a single unclustered marker is tapped, dispatched here by ClusterManager. The item
     * must already be in mapa, since getValue throws when it has no rendered marker.
     */
    override fun onClusterItemClick(item: Feature): Boolean {
        val bitmapdraw = ContextCompat.getDrawable(mContext!!, R.drawable.menu_paraciclos) as BitmapDrawable
        val b = bitmapdraw.bitmap
        val smallMarker = Bitmap.createScaledBitmap(b, 100, 100, true)
        val customIcon = BitmapDescriptorFactory.fromBitmap(smallMarker)

        iconClicked = true
        if (iconClicked) {
            // Dim every marker, then highlight the selected one
            mapa!!.values.forEach { mark -> mark.alpha = .45f }
            val selectedMarker = mapa!!.getValue(item)
            selectedMarker.setIcon(customIcon)
            selectedMarker.alpha = 1f

        } else {
            mClusterManager!!.cluster()
        }

        val cameraPosition = CameraPosition.Builder()
                .target(item.latLong)
                .zoom(17f)
                .build()
        mGoogleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        // The page index is the item's position in mList, so mList must hold the features in pager
        // order; tapping the third item moves the pager to page 2.
        mViewPager!!.currentItem = mList!!.indexOf(item)
        if(mViewPager!!.visibility == View.INVISIBLE || mViewPager!!.visibility == View.GONE){
            mViewPager!!.visibility = View.VISIBLE
        }
        // Returning false lets the map's default marker-click handling also run.
        return false
    }

    /**
     * Dims the markers as onClusterItemClick does but leaves the icon unchanged; the feature must
     * have a rendered marker in mapa, or getValue throws.
     */
    fun setIconPageView(feature: Feature) {
        mapa!!.values.forEach { mark -> mark.alpha = .45f }
        val selectedMarker = mapa!!.getValue(feature)
        selectedMarker.alpha = 1f

    }

    override fun onClusterItemInfoWindowClick(item: Feature) {

    }

    fun start(featureList: List<Feature>) {
        // Opens on a fixed point at zoom 12 before any items are added.
        mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-19.8250875,  -40.26771500),12f))
        // Build the ClusterManager before ParacycleRenderer, whose constructor reads mContext,
        // mGoogleMap and mClusterManager.
        mClusterManager = ClusterManager<Feature>(mContext, mGoogleMap)
        mClusterManager!!.setRenderer(ParacycleRenderer())
        // Re-clustering on every camera stop regroups markers for the new zoom and lets
        // ParacycleRenderer render, and so record, items that leave clusters.
        mGoogleMap!!.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                this@ClusterParacycles.onCameraIdle()
            }
        })
        // Marker and info-window events go to ClusterManager, which dispatches them to the four
        // listener methods registered below.
        mGoogleMap!!.setOnMarkerClickListener(mClusterManager)
        mGoogleMap!!.setOnInfoWindowClickListener(mClusterManager)
        mClusterManager!!.setOnClusterClickListener(this)
        mClusterManager!!.setOnClusterInfoWindowClickListener(this)
        mClusterManager!!.setOnClusterItemClickListener(this)
        mClusterManager!!.setOnClusterItemInfoWindowClickListener(this)
        addItems(featureList)
        mClusterManager!!.cluster()
    }

    fun onCameraIdle() {
        mClusterManager!!.cluster()
    }

    /**
     * Needs start to have run, since mClusterManager is null before then; new items appear at the
     * next cluster call.
     */
    fun addItems(featureList : List<Feature>) {
        mClusterManager!!.addItems(featureList)
    }

    /**
     * Inner class, so its constructor arguments read the outer fields at the moment start creates
     * it.
     */
    private inner class ParacycleRenderer : DefaultClusterRenderer<Feature>(mContext, mGoogleMap, mClusterManager) {

        /**
         * Sets the 100-by-100-pixel icon on the options before the marker exists, so every
         * single-item marker is created with it.
         */
        override fun onBeforeClusterItemRendered(feature: Feature?, markerOptions: MarkerOptions?) {

            val bitmapdraw = ContextCompat.getDrawable(mContext!!, R.drawable.menu_paraciclos) as BitmapDrawable
            val b = bitmapdraw.bitmap
            val smallMarker = Bitmap.createScaledBitmap(b, 100, 100, true)
            markerOptions!!.icon(BitmapDescriptorFactory.fromBitmap(smallMarker))

        }
        override fun onClusterItemRendered(feature: Feature, marker: Marker) {
            super.onClusterItemRendered(feature, marker)
            // Remember each rendered marker so it can be highlighted later
            mapa!!.put(feature,marker)
        }
    }
}
