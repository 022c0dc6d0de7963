/*
 * Groups bike features into map clusters with the Android maps utility library and links marker
 * taps to a ViewPager. initCluster must run first to store the map, context, pager and list and to
 * create the marker table; start then builds the ClusterManager, installs the renderer and
 * listeners, adds the items and clusters them. The renderer draws each item with a scaled bike
 * icon and records its Marker in mapa. setIconPageView and onClusterItemClick use that table to
 * dim every marker and highlight one, and a tap also centers the camera on the item and turns the
 * pager to the item's list index.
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

class ClusterBikes : ClusterManager.OnClusterClickListener<FeatureBike>,
        ClusterManager.OnClusterInfoWindowClickListener<FeatureBike>,
        ClusterManager.OnClusterItemClickListener<FeatureBike>,
        ClusterManager.OnClusterItemInfoWindowClickListener<FeatureBike> {

    private var iconClicked:Boolean = false

    var feature: FeatureBike? = null

    private var mClusterManager: ClusterManager<FeatureBike>? = null

    private var mGoogleMap: GoogleMap? = null

    /**
     * Filled only by the renderer as items are drawn individually, so it holds no entry for an
     * item shown only inside a cluster; getValue on such an item throws NoSuchElementException.
     */
    var mapa: HashMap<FeatureBike, Marker>? = null

    private var mContext: Context? = null

    private var mViewPager: ViewPager? = null

    private var mList: List<FeatureBike>? = null

    /**
     * Being inner, it reads the outer fields when constructed, so it must be created after start
     * has assigned mClusterManager.
     */
    private inner class BikeRenderer: DefaultClusterRenderer<FeatureBike>(mContext, mGoogleMap, mClusterManager){

        override fun onBeforeClusterItemRendered(featureBike: FeatureBike?, markerOptions: MarkerOptions?) {

            var bitmapdraw = ContextCompat.getDrawable(mContext!!, R.drawable.menu_bikes) as BitmapDrawable
            var b1 = bitmapdraw.bitmap
            // Scales the icon to 100 by 100 pixels.
            var smallMarker = Bitmap.createScaledBitmap(b1, 100, 100, true)
            markerOptions!!.icon(BitmapDescriptorFactory.fromBitmap(smallMarker))

        }

        override fun onClusterItemRendered(featureBike: FeatureBike, marker: Marker) {
            super.onClusterItemRendered(featureBike, marker)
            // Remember each rendered marker so it can be highlighted later
            mapa!!.put(featureBike, marker)
        }

    }

    /**
     * Dims every recorded marker to 45% opacity and then restores the given one to full opacity;
     * the feature must already have a rendered marker.
     */
    fun setIconPageView(featureBike: FeatureBike){
        for(item in mapa!!.values)
            item.alpha = 0.45f
        mapa!!.getValue(featureBike).alpha = 1f
    }

    /**
     * Returning true marks cluster taps as consumed, so the library's default handling of that tap
     * does not run.
     */
    override fun onClusterClick(cluster: Cluster<FeatureBike>?): Boolean {
        return true

    }

    fun initCluster(map: GoogleMap, mContext: Context, viewPager: ViewPager, mListArray: List<FeatureBike>) {
        mGoogleMap = map
        this.mContext = mContext
        mViewPager = viewPager
        mList = mListArray
        // A fresh, empty table per initialization, so markers recorded before a re-init are
        // dropped.
        mapa = HashMap()
    }

    override fun onClusterInfoWindowClick(cluster: Cluster<FeatureBike>) {
    }

    override fun onClusterItemClick(item: FeatureBike): Boolean {

        iconClicked = true

        feature = item
        var bitmapdraw = ContextCompat.getDrawable(mContext!!, R.drawable.menu_bikes) as BitmapDrawable
        var b1 = bitmapdraw.bitmap
        var bitmapdraw1 = ContextCompat.getDrawable(mContext!!, R.drawable.comochegar_bikes) as BitmapDrawable
        var b2 = bitmapdraw1.bitmap
        var customIcon = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b1, 100, 100, true))
        var customIcon1 = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(b2, 100, 100, true))

        if(iconClicked){
            // Dim every marker, then highlight the clicked one
            for (elem in mapa!!.values){
                elem.alpha = 0.45f
            }
            // Throws if the tapped item has no recorded marker.
            var marcador = mapa!!.getValue(item)
            marcador.setIcon(customIcon)
            marcador.alpha = 1f
        }
        else{
            mClusterManager!!.cluster()

        }

        val cameraPosition = CameraPosition.Builder()
                .target(item.latLong) // Sets the center of the map to the clicked item
                .zoom(17f)            // Sets the zoom
                .build()

        mGoogleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // The page index is the item's position in the list given to initCluster, found by
        // equality; indexOf yields -1 if the item is absent.
        mViewPager!!.setCurrentItem(mList!!.indexOf(item))
        if(mViewPager!!.visibility == View.INVISIBLE || mViewPager!!.visibility == View.GONE) mViewPager!!.visibility = View.VISIBLE
        // Returning false leaves the tap unconsumed, so the map's default marker handling still
        // applies.
        return false
    }

    override fun onClusterItemInfoWindowClick(item: FeatureBike) {

    }

    fun start(featureBikeList: List<FeatureBike>) {

        mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-19.8250875, -40.267715), 12f))
        mClusterManager = ClusterManager<FeatureBike>(mContext, mGoogleMap)

        // The renderer must be set before items are added so every item is drawn with the custom
        // icon and recorded in mapa.
        mClusterManager!!.setRenderer(BikeRenderer())

        // Reclusters whenever the camera stops, so grouping follows the current zoom.
        mGoogleMap!!.setOnCameraIdleListener { onCameraIdle() };
        // Map marker and info-window taps go to the manager, which dispatches them to the
        // callbacks registered below.
        mGoogleMap!!.setOnMarkerClickListener(mClusterManager);
        mGoogleMap!!.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager!!.setOnClusterClickListener(this);
        mClusterManager!!.setOnClusterInfoWindowClickListener(this);
        mClusterManager!!.setOnClusterItemClickListener(this);
        mClusterManager!!.setOnClusterItemInfoWindowClickListener(this);
        addItems(featureBikeList);
        mClusterManager!!.cluster()
    }

    fun onCameraIdle(){
        mClusterManager!!.cluster()
    }

    fun addItems(featureBikeList: List<FeatureBike>) {
        mClusterManager!!.addItems(featureBikeList)
    }
}
