/*
 * Shows a Google map in one of three modes, BIKE, PARACYCLES or ROTES. Bikes and paracycles are
 * drawn through cluster helpers, and routes are drawn as markers and polylines. Each mode also
 * fills a card pager whose cards are sorted by distance from the user's last location fix.
 * onCreate takes the mode from saved state or the intent and builds the fused location request and
 * the GoogleApiClient. onResume connects the client, onConnected starts location updates, and
 * onLocationChanged stores the fix and calls getMapAsync. onMapReady then sets up the map and
 * dispatches on optionMap to the matching loader, which fetches its list over Retrofit once and
 * reuses it while the list is non-empty. The three mode buttons are disabled by blockButton while
 * a load runs and re-enabled by freeButton.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Toast

import br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter.CardItem
import br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter.CardPagerAdapter
import br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter.ShadowTransformer
import br.com.ixnorio.primespotcity.Activities.LoginActivity_
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaNewActivity_
import br.com.ixnorio.primespotcity.PrimeApplication
import br.com.ixnorio.primespotcity.R

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_map_bike.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Response

/**
 * The activity serves as its own map-ready callback, marker and map click listener, fused location
 * listener and GoogleApiClient callback target. That lets the location flow and the map flow hand
 * control to each other through overridden methods.
 */
class BikeMap : AppCompatActivity(),
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, CompoundButton.OnCheckedChangeListener, GoogleMap.OnMapClickListener {
    /**
     * Forwards every tap to onClick, whatever position was tapped.
     */
    override fun onMapClick(latLng: LatLng?) {
        onClick()
    }

    /**
     * A tap on the map toggles the card pager between visible and gone. Before a mode's cards are
     * set up there is no pager yet, and the tap does nothing.
     */
    fun onClick() {
        Log.d("Clicou","no mapa")
        // Any state other than VISIBLE, whether GONE or INVISIBLE, becomes VISIBLE, and VISIBLE
        // becomes GONE.
        if(mViewPager?.visibility == View.VISIBLE){
            mViewPager?.visibility = View.GONE
        }else{
            mViewPager?.visibility  = View.VISIBLE
        }
    }

    /**
     * Set in onCreate. The problem button reads it with !! to check isLoggedIn.
     */
    internal var app: PrimeApplication? = null
    /**
     * Request code passed to startResolutionForResult. onActivityResult acts only on a result
     * carrying this code.
     */
    private val REQUEST_RESOLVE_ERROR = 1001
    private val PLAY_SERVICES_RESOLUTION_REQUEST: Int = 1200
    /**
     * Built only when Play services report SUCCESS in onCreate. onResume, onStop and
     * stopLocationUpdates test isInitialized before using it.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * High-accuracy request limited to one update, so each connect yields at most one
     * onLocationChanged call.
     */
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Last fix stored by onLocationChanged. The three setUpViewPage methods read it with !!, so
     * they need a fix to have arrived first.
     */
    private var location: Location? = null
    /**
     * Looked up in onCreate. getMapAsync on it is called only from onLocationChanged, so map setup
     * waits for a fix.
     */
    private lateinit var mapFragment: SupportMapFragment
    /**
     * Assigned in onMapReady. The button handlers, onRestoreInstanceState and onClickMaps return
     * early while it is uninitialized.
     */
    internal lateinit var googleMap: GoogleMap
    /**
     * Created in setUpMap, bound to this activity and the current map.
     */
    internal lateinit var mClusterManager: ClusterManager<Feature>
    /**
     * Replaced with a new instance on every paracycle load. The paracycle pager calls
     * setIconPageView on it for the selected item.
     */
    private lateinit var mClusterParacycles: ClusterParacycles
    /**
     * Created in setUpMap on each onMapReady. The cached branch of loadBikes tests it.
     */
    private lateinit var mClusterManagerBikes: ClusterManager<FeatureBike>
    private lateinit var mClusterBike: ClusterBikes

    /**
     * Retrofit interface for the three feature lists. The calls are enqueued, and on Android
     * Retrofit delivers their callbacks on the main thread, so they may touch views and the map.
     */
    val restApi: BikeApi = RetrofitFactory().BikeVitoriaApi()

    /**
     * True while a resolution activity is pending, so a second failure does not launch another
     * one. onActivityResult clears it. When a failure has no resolution, it is set and stays set,
     * and later failures are ignored.
     */
    private var mResolvingError = false
    /**
     * Request code for the permission dialog in startLocationUpdates. onRequestPermissionsResult
     * handles only this code.
     */
    private val COD_REQUEST_LOCALIZACAO = 664
    /**
     * setUpMap sets this to an empty list. An empty list means the list is not fetched yet, and
     * loadParacycles then goes to the network. setUpViewPageParacycles replaces it with a
     * distance-sorted copy.
     */
    private lateinit var listFeatureParacycles: List<Feature>
    /**
     * Same life cycle as listFeatureParacycles, for bike stations. Pager positions index the
     * sorted list.
     */
    private lateinit var listFeatureBikes: List<FeatureBike>
    /**
     * Same life cycle as the other lists. The sorted order also fixes the keys used in
     * mapMarkerRotes.
     */
    internal lateinit var listFeatureRotes: List<FeatureRotes>


    /**
     * Route i's first-point marker is stored under key i, and its last-point marker under key
     * size+i. With 3 routes, route 1 uses keys 1 and 4. Each marker's tag holds its own key.
     * loadSetUpPolylines replaces the map with a new one on every routes load.
     */
    private lateinit var mapMarkerRotes: HashMap<Int, Marker>
    /**
     * Mode selector compared with BIKE, PARACYCLES and ROTES. It is kept across recreation under
     * the key "optionMap". onMapReady, onRestoreInstanceState and onResume show an error toast for
     * any other value, including the intent default of 0.
     */
    internal var optionMap = 0
    private var itemAtualParacycle: Feature? = null
    private var iconClickedRote = false

    /**
     * Entry point from the client into the location flow: getUserLocation, then
     * startLocationUpdates, then onLocationChanged.
     */
    override fun onConnected(bundle: Bundle?) {
        Log.d("onConnected", "CALLED")
        getUserLocation()

    }

    override fun onConnectionSuspended(i: Int) {
        Log.d("onConnectionSuspended", "CALLED")

    }

    /**
     * With a resolution available, the system UI is launched and its outcome comes back in
     * onActivityResult. If that launch throws, the client simply tries to connect again while the
     * flag stays set.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d("onConnectionFailed", "CALLED")
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR)
                } catch (e: IntentSender.SendIntentException) {
                    mGoogleApiClient.connect()
                }

            } else {
                mResolvingError = true
            }
        }
    }

    /**
     * Stores the current mode so that both onCreate and onRestoreInstanceState can bring it back
     * after recreation.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putInt("optionMap", this.optionMap)
        Log.d("onSaveInstanceState","onSaveInstanceState"+ optionMap)
        super.onSaveInstanceState(savedInstanceState)

    }

    /**
     * Runs after onStart and before onResume. When the map already exists, it re-runs the setup
     * for the restored mode. Otherwise onMapReady will do it later.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d("onRestoreInstanceState","onRestoreInstanceState")
        optionMap=savedInstanceState.getInt("optionMap")
        // Until the map is ready, onMapReady sets up the selected option
        if (!::googleMap.isInitialized) return
        if (optionMap == BIKE) {
            button_rotes.alpha = 0.45f
            button_paracycle.alpha = 0.45f
            setUpClustererBikes()
        } else if (optionMap == PARACYCLES) {
            button_rotes.alpha = 0.45f
            button_bikes.alpha = 0.45f
            setUpClusterParacycle()
        } else if (optionMap == ROTES) {
            // In routes mode, marker taps go to onMarkerClickRote, which reads route keys from the
            // marker tags.
            googleMap.setOnMarkerClickListener { marker ->
                onMarkerClickRote(marker)
            }
            button_bikes.alpha = 0.45f
            button_paracycle.alpha = 0.45f
            loadSetUpPolylines()

        }else{
            Toast.makeText(this,"ERRO no MENU MAPA",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Saved state takes priority over the intent's "option" extra, and 0 is used when neither
     * carries a value. No map work happens here, because the map is set up only after the first
     * location fix.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_bike)
        if (savedInstanceState != null) {
            optionMap = savedInstanceState.getInt("optionMap")
        } else {
            optionMap = intent.getIntExtra("option", 0)
        }

        app = application as PrimeApplication
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // getMapAsync is not called here. onLocationChanged calls it, so onMapReady follows the
        // first fix.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
//Configuração dos buttons
        findViewById<CardView>(R.id.button_paracycle).setOnClickListener {
            // Each mode button records its mode, sets itself to alpha 1 and dims the other two to
            // 0.45, then loads its mode if the map exists.
            optionMap = PARACYCLES
            button_paracycle.alpha = 1f
            button_rotes.alpha = 0.45f
            button_bikes.alpha = 0.45f
            // Until the map is ready, onMapReady sets up the selected option
            if (!::googleMap.isInitialized) return@setOnClickListener
            setUpClusterParacycle()
        }
        findViewById<CardView>(R.id.button_rotes).setOnClickListener {
            optionMap = ROTES
            button_rotes.alpha = 1f
            button_bikes.alpha = 0.45f
            button_paracycle.alpha = 0.45f
            if (!::googleMap.isInitialized) return@setOnClickListener
            // Cleared here because loadSetUpPolylines does not clear the map itself. The bike and
            // paracycle setups clear it on their own.
            googleMap.clear()
            loadSetUpPolylines()
        }
        findViewById<CardView>(R.id.button_bikes).setOnClickListener {
            optionMap = BIKE
            button_bikes.alpha = 1f
            button_rotes.alpha = 0.45f
            button_paracycle.alpha = 0.45f
            if (!::googleMap.isInitialized) return@setOnClickListener
            setUpClustererBikes()
        }
        findViewById<ImageView>(R.id.meuLocal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onClickMaps()
            }
        })
        findViewById<ImageView>(R.id.button_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
                finish()
            }
        })
        findViewById<ImageView>(R.id.problema).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // app is assigned in onCreate before any click can arrive. A logged-in user opens
                // FalaVitoriaNewActivity_, and anyone else gets the login prompt.
                if (app!!.isLoggedIn()) {
                    startActivity<FalaVitoriaNewActivity_>()

                } else {
                    showAlertLogin()
                }
            }
        })
        // Without a SUCCESS result, neither the request nor the client is built. No fix then
        // arrives, so onMapReady, which is reached through onLocationChanged, is never requested.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            Log.d("ConectGoogle", "SUCCESS")
            createLocationRequest()
            buildGoogleApiClient()
        }

    }

    /**
     * "Não" only dismisses the dialog. "Sim" opens LoginActivity_ on top of this activity without
     * finishing it.
     */
    private fun showAlertLogin() {
        AlertDialog.Builder(this)
                .setMessage("Você precisa estar logado para acessar essa funcionalidade. Deseja fazer login agora?")
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        startActivity<LoginActivity_>()
                    }
                }).show()
    }

    /**
     * Needs a fix in location and a filled listFeatureParacycles. It builds a new adapter, so
     * cards from any earlier mode are dropped.
     */
    public fun setUpViewPageParacycles() {
        mViewPager = findViewById<ViewPager>(R.id.viewPager)
        mCardAdapter = CardPagerAdapter(PARACYCLES, this)

        mCardAdapter!!.setInitFirst()

        for (i in listFeatureParacycles.indices) {
            var meuLugar = LatLng(location!!.latitude, location!!.longitude)
            var distance = SphericalUtil.computeDistanceBetween(meuLugar, listFeatureParacycles[i].latLong)
        }
        // SphericalUtil gives the great-circle distance in metres from the fix to each item,
        // stored on the item for sorting and display.
        for (i in listFeatureParacycles.indices) {
            val meuLugar = LatLng(location!!.latitude, location!!.longitude)
            val distance = SphericalUtil.computeDistanceBetween(meuLugar, listFeatureParacycles[i].latLong)
            listFeatureParacycles[i].distance = distance
        }
        // Sorts ascending by distance and reassigns the list, so pager position p and
        // listFeatureParacycles[p] refer to the same item.
        listFeatureParacycles = listFeatureParacycles.sortedWith(compareBy { it.distance })
        // This marks the nearest item as first, if there is one. It requires a known location.
        listFeatureParacycles.firstOrNull()?.first = true
        for (element in listFeatureParacycles) {
            // Below 1000 m the value is truncated to whole metres, so 742.9 becomes "742 m".
            // Otherwise kilometres are shown with two decimals, so 1534.0 becomes "1.53 km".
            // String.format uses the default locale, so the decimal separator may be a comma.
            var distance = if (element.distance < 1000) {
                "${element.distance.toInt()} m"
            } else {
                String.format("%.2f km", element.distance / 1000)
            }
            mCardAdapter!!.addCardItem(CardItem(
                    element.first,
                    element.attributes.pontoReferencia,
                    element.attributes.endereco,
                    distance,
                    "Capacidade: ${element.attributes.capacidade}",
                    element.latLong
            ))

        }
        // The transformer is tied to this pager and adapter. onCheckedChanged later toggles its
        // scaling.
        mCardShadowTransformer = ShadowTransformer(mViewPager!!, mCardAdapter!!)
        mViewPager!!.adapter = mCardAdapter
        mViewPager!!.setPageTransformer(false, mCardShadowTransformer)
        // Keeps three pages on each side of the current one attached.
        mViewPager!!.offscreenPageLimit = 3
        // Removes the page listener left by a previous mode, so only this mode's listener moves
        // the camera.
        mViewPager?.clearOnPageChangeListeners()

        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {


            }

            // Highlights the selected item through the cluster helper and animates the camera to
            // it at zoom 15. Positions outside the list are ignored.
            override fun onPageSelected(position: Int) {
                if (position < listFeatureParacycles.size) {
                    mClusterParacycles.setIconPageView(listFeatureParacycles[position])
                    val cameraPosition = CameraPosition.Builder()
                            .target(listFeatureParacycles[position].latLong)
                            .zoom(15f)                   // Sets the zoom
                            .build()                   // Creates a CameraPosition from the builder
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                }

            }
        })

    }

    /**
     * Same flow as the paracycle pager, over bike stations. The cards show nome, local and the
     * bikeKids attribute. Here the old listeners are cleared before the adapter is set.
     */
    public fun setUpViewPageBikes() {
        mViewPager = findViewById<ViewPager>(R.id.viewPager)
        mCardAdapter = CardPagerAdapter(BIKE, this)
        mCardAdapter!!.setInitFirst()

        for (i in listFeatureBikes.indices) {
            var meuLugar = LatLng(location!!.latitude, location!!.longitude)
            var distance = SphericalUtil.computeDistanceBetween(meuLugar, listFeatureBikes[i].latLong)
            listFeatureBikes[i].distance = distance
        }

        listFeatureBikes = listFeatureBikes.sortedWith(compareBy { it.distance })
        listFeatureBikes.firstOrNull()?.first = true
        for (element in listFeatureBikes) {
            var distance = if (element.distance < 1000) {
                "${element.distance.toInt()} m"
            } else {
                String.format("%.2f km", element.distance / 1000)
            }
            mCardAdapter!!.addCardItem(CardItem(
                    element.first,
                    element.attributes.nome,
                    element.attributes.local,
                    distance,
                    "Bike Kids: " + element.attributes.bikeKids,
                    element.latLong
            ))

        }


        mCardShadowTransformer = ShadowTransformer(mViewPager!!, mCardAdapter!!)
        mViewPager?.clearOnPageChangeListeners()
        mViewPager?.adapter = mCardAdapter
        mViewPager?.setPageTransformer(false, mCardShadowTransformer)
        mViewPager?.offscreenPageLimit = 3

        mViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (position < listFeatureBikes.size) {
                    mClusterBike.setIconPageView(listFeatureBikes[position])
                    val cameraPosition = CameraPosition.Builder()
                            .target(listFeatureBikes[position].latLong).zoom(15f).build()
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                }
            }
        })
    }

    public fun setUpViewPageRotes() {

        mViewPager = findViewById<ViewPager>(R.id.viewPager)
        mCardAdapter = CardPagerAdapter(ROTES, this)
        mCardAdapter!!.setInitFirst()
        // setInitLatLong must run before arrayLatLng[0] is read. Each route needs at least one
        // point, and its distance is measured to that first point.
        for (i in listFeatureRotes.indices) {
            listFeatureRotes[i].geometry.setInitLatLong()
            var meuLugar = LatLng(location!!.latitude, location!!.longitude)
            var distance = SphericalUtil.computeDistanceBetween(meuLugar, listFeatureRotes[i].geometry.arrayLatLng[0])
            listFeatureRotes[i].distance = distance
        }
        listFeatureRotes = listFeatureRotes.sortedWith(compareBy { it.distance })
        listFeatureRotes.firstOrNull()?.first = true
        for (element in listFeatureRotes) {
            val distance = if (element.distance < 1000) {
                "${element.distance.toInt()} m"
            } else {
                String.format("%.2f km", element.distance / 1000)
            }
            // Routes have no second line or capacity text, so those fields are empty. The route's
            // tipo is passed as an extra card argument.
            mCardAdapter!!.addCardItem(CardItem(
                    element.first,
                    element.attributes.descricao,
                    "",
                    distance,
                    "",
                    element.geometry.arrayLatLng[0],
                    element.attributes.tipo
            ))

        }
        mCardShadowTransformer = ShadowTransformer(mViewPager!!, mCardAdapter!!)
        mViewPager!!.adapter = mCardAdapter
        mViewPager!!.setPageTransformer(false, mCardShadowTransformer)
        mViewPager!!.offscreenPageLimit = 3
        mViewPager?.clearOnPageChangeListeners()
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Dims every route marker to 0.45, then raises the selected route's pair to 1. With 4
            // routes, page 2 raises keys 2 and 6. This only matches because markerRotes builds the
            // keys after the same sort that orders the pages.
            override fun onPageSelected(position: Int) {

                if (position < listFeatureRotes.size) {
                    val cameraPosition = CameraPosition.Builder()
                            .target(listFeatureRotes[position].geometry.arrayLatLng[0])
                            .zoom(15f)                   // Sets the zoom
                            .build()                   // Creates a CameraPosition from the builder
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    for (mark in mapMarkerRotes.values) {
                        mark.alpha = 0.45f
                    }
                    // This is the same drawable the markers were created with, so the visible
                    // change is the alpha.
                    var iconSelected: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_rotas)
                    var startIndex = position
                    var finalIndex = position + listFeatureRotes.size

                    var firstOfselected = mapMarkerRotes.get(startIndex)
                    firstOfselected?.setIcon(iconSelected)
                    firstOfselected?.alpha = 1f
                    var lastOfselected = mapMarkerRotes.get(finalIndex)
                    lastOfselected?.setIcon(iconSelected)
                    lastOfselected?.alpha = 1f


                }
            }
        })
    }

    /**
     * Clears the pending flag for any outcome. It reconnects only on RESULT_OK and only if the
     * client is neither connecting nor connected, so connect is not called twice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false
            if (resultCode == Activity.RESULT_OK) {
// Make sure the app is not already connecting or connected
                if (!mGoogleApiClient.isConnecting && !mGoogleApiClient.isConnected) {
                    mGoogleApiClient.connect()
                }
            }
        }
    }

    /**
     * Disables the mode buttons and shows a progress dialog. A cached non-empty list is redrawn at
     * once, and an empty one is fetched first.
     */
    fun loadBikes() {
        blockButton()
        val progress = indeterminateProgressDialog("Carregando dados...")


        if (listFeatureBikes != null && listFeatureBikes.isNotEmpty() && mClusterManagerBikes != null) {
            googleMap.clear()
            mClusterBike = ClusterBikes()
            setUpViewPageBikes()
            // setUpViewPageBikes must come before initCluster because it assigns the mViewPager
            // passed here with !!.
            mClusterBike.initCluster(googleMap, this, mViewPager!!, listFeatureBikes)
            mClusterBike.start(listFeatureBikes)
            freeButton()
            progress.dismiss()
        } else {
            // On failure the progress dialog is dismissed, the buttons are freed and a toast is
            // shown. The list stays empty, so the next selection fetches again.
            restApi.getBikes().enqueue(object : retrofit2.Callback<ResponseBikes> {
                override fun onFailure(call: Call<ResponseBikes>?, t: Throwable?) {
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    freeButton()
                    t?.printStackTrace()
                    Toast.makeText(this@BikeMap, "Não foi possível verificar a rota", Toast.LENGTH_SHORT).show()

                }

                override fun onResponse(call: Call<ResponseBikes>?, response: Response<ResponseBikes>?) {
                    progress.dismiss()

                    // A failed response or a null body leaves the list empty and draws nothing.
                    // freeButton below runs in every case.
                    if (response != null && response.isSuccessful) {
                        response.body()?.let {
                            listFeatureBikes = it.features
                            mClusterBike = ClusterBikes()
                            setUpViewPageBikes()
                            freeButton()
                            mClusterBike.initCluster(googleMap, this@BikeMap, mViewPager!!, listFeatureBikes)
                            mClusterBike.start(listFeatureBikes)
                        }

                    }
                    freeButton()
                }
            }
            )
        }
    }

    /**
     * Same cache-or-fetch flow as loadBikes, for paracycles. Its cached branch does not test a
     * cluster manager.
     */
    fun loadParacycles() {
        blockButton()
        val progress = indeterminateProgressDialog("Carregando dados...")

        if (listFeatureParacycles != null && listFeatureParacycles.isNotEmpty()) {
            googleMap.clear()
            mClusterParacycles = ClusterParacycles()
            setUpViewPageParacycles()
            mClusterParacycles.initCluster(googleMap, this, mViewPager!!, listFeatureParacycles)
            mClusterParacycles.start(listFeatureParacycles)
            freeButton()
            progress.dismiss()
        } else {
            restApi.getParacycles().enqueue(object : retrofit2.Callback<ResponseParacycles> {
                override fun onFailure(call: Call<ResponseParacycles>?, t: Throwable?) {
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    freeButton()
                    t?.printStackTrace()
                    Toast.makeText(this@BikeMap, "Não foi possível verificar a rota", Toast.LENGTH_SHORT).show()

                }

                // The progress dialog is dismissed before the body is checked. The pager is built
                // before initCluster for the same reason as in loadBikes.
                override fun onResponse(call: Call<ResponseParacycles>?, response: Response<ResponseParacycles>?) {

                    progress.dismiss()
                    if (response != null && response.isSuccessful) {
                        response.body()?.let {
                            listFeatureParacycles = it.features

                            mClusterParacycles = ClusterParacycles()
                            setUpViewPageParacycles()
                            mClusterParacycles.initCluster(googleMap, this@BikeMap, mViewPager!!, listFeatureParacycles)
                            mClusterParacycles.start(listFeatureParacycles)
                            freeButton()
                        }
                    }
                    freeButton()
                }
            }
            )
        }
    }

    /**
     * Calls setUpViewPageRotes first, so the list is sorted before the markers take their index
     * keys. Each route then gets start and end markers and, for tipo 1, 2 or 3, a red geodesic
     * polyline 5 px wide. Routes with any other tipo get markers only.
     */
    fun markerRotes() {
        val dash = Dash(20f)
        val gap = Gap(10f)
        val dot = Dot()
        // Both patterns begin with a 10 px gap, followed by a 20 px dash or by a dot.
        val dashed_pattern = Arrays.asList<PatternItem>(gap, dash)
        val dotted_pattern = Arrays.asList<PatternItem>(gap, dot)
        setUpViewPageRotes()
        googleMap.setOnMarkerClickListener { marker -> onMarkerClickRote(marker) }
        for (it in 0 until listFeatureRotes.size) {

            var markerOptions = MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rotas))
            markerOptions.position(listFeatureRotes[it].geometry.arrayLatLng.first())
            var marker: Marker = googleMap.addMarker(markerOptions)
            // The tag carries the key that onMarkerClickRote uses to find the route and its
            // partner marker.
            marker.tag = it
            mapMarkerRotes.put(it, marker)
            Log.d("Rota", "${listFeatureRotes[it].attributes.descricao} = ${it}")
            markerOptions = MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rotas))
            markerOptions.position(listFeatureRotes[it].geometry.arrayLatLng.last())
            marker = googleMap.addMarker(markerOptions)
            marker.tag = listFeatureRotes.size + it
            mapMarkerRotes.put((listFeatureRotes.size + it), marker)
            // tipo 2 draws dashed, tipo 3 draws dotted and tipo 1 draws solid.
            if (listFeatureRotes[it].attributes.tipo == 2) {
                val polyline = googleMap.addPolyline(PolylineOptions().addAll(listFeatureRotes[it].geometry.getArrayLatLong())
                        .width(5F)
                        .color(Color.RED)
                        .geodesic(true)
                        .pattern(dashed_pattern))
                // Clickable polylines reach the listener registered in setUpMap.
                polyline.setClickable(true)
                // Storing the polyline on the route lets onPolylineClick match a clicked polyline
                // to its route by id.
                listFeatureRotes[it].setPlyline(polyline)
            }
            if (listFeatureRotes[it].attributes.tipo == 3) {
                val polyline = googleMap.addPolyline(PolylineOptions().addAll(listFeatureRotes[it].geometry.getArrayLatLong())
                        .width(5F)
                        .color(Color.RED)
                        .geodesic(true)
                        .pattern(dotted_pattern))
                polyline.setClickable(true)
                listFeatureRotes[it].setPlyline(polyline)
            }
            if (listFeatureRotes[it].attributes.tipo == 1) {
                val polyline = googleMap.addPolyline(PolylineOptions().addAll(listFeatureRotes[it].geometry.getArrayLatLong())
                        .width(5F)
                        .color(Color.RED)
                        .geodesic(true))
                polyline.setClickable(true)
                listFeatureRotes[it].setPlyline(polyline)
            }
        }
        // Fixed overview camera at zoom 12, the same point the other two modes use.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-19.8250875, -40.2677150), 12f))
        freeButton()
    }

    fun loadSetUpPolylines() {
        blockButton()
        // A new marker map on every call, so keys from an earlier drawing cannot be raised by page
        // selection.
        mapMarkerRotes = HashMap<Int, Marker>()
        val progress = indeterminateProgressDialog("Carregando dados...")
        // A cached list is drawn directly. Drawing calls markerRotes, and setUpViewPageRotes then
        // runs again, so the pager is rebuilt.
        if (listFeatureRotes != null && listFeatureRotes.isNotEmpty()) {
            markerRotes()
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-19.8250875, -40.2677150), 12f))
            freeButton()
            setUpViewPageRotes()
            progress.dismiss()
        } else {
            // The request is asynchronous. Markers and the pager are built in onResponse only
            // after a successful body arrives.
            restApi.getRotes().enqueue(object : retrofit2.Callback<ResponseRotes> {
                override fun onFailure(call: Call<ResponseRotes>?, t: Throwable?) {
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                    freeButton()
                    t?.printStackTrace()
                    Toast.makeText(this@BikeMap, "Não foi possível verificar a rota", Toast.LENGTH_SHORT).show()

                }

                override fun onResponse(call: Call<ResponseRotes>?, response: Response<ResponseRotes>?) {
                    progress.dismiss()
                    if (response != null && response.isSuccessful) {
                        response.body()?.let {
                            listFeatureRotes = it.features
                            markerRotes()
                        }
                    }
                    freeButton()
                }
            }
            )
            // Registered right after the call is enqueued, before any response. markerRotes
            // registers the same handler again once it draws.
            googleMap.setOnMarkerClickListener { marker ->
                onMarkerClickRote(marker)
            }
        }


    }

    /**
     * The tag is a mapMarkerRotes key, and a key of size or more marks an end marker. With 5
     * routes, tag 7 gives start 2 and end 7, and tag 2 gives start 2 and end 7. After lighting the
     * pair, the method centres on the route's first point at zoom 15, selects its page and shows
     * the pager.
     */
    fun onMarkerClickRote(marker: Marker?): Boolean {
        var iconSelected: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_rotas)

        var startIndex = marker?.tag as Int
        var finalIndex = startIndex + listFeatureRotes.size
        for (mark in mapMarkerRotes.values) {
            mark.alpha = 0.45f
        }
        if (startIndex >= listFeatureRotes.size) {
            finalIndex = startIndex
            startIndex = finalIndex - listFeatureRotes.size
        }
        marker!!.setIcon(iconSelected)
        marker.alpha = 1f
        mapMarkerRotes.get(finalIndex)?.let {
            it.setIcon(iconSelected)
            it.alpha = 1f
        }

        Log.d("Rota", "${listFeatureRotes[startIndex].attributes.descricao} = ${startIndex}")
        val cameraPosition = CameraPosition.Builder()
                .target(listFeatureRotes[startIndex].geometry.arrayLatLng.first())
                .zoom(15f)                   // Sets the zoom
                .build()                   // Creates a CameraPosition from the builder
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        mViewPager?.setCurrentItem(startIndex)
        //Visibilita viewPager
        if (mViewPager?.visibility == View.INVISIBLE || mViewPager?.visibility == View.GONE) {
            mViewPager?.visibility = View.VISIBLE
        }
        // Returning false lets the map also run its default marker handling.
        return false
    }

    /**
     * Registered in onMapReady. Returning false leaves marker taps to the map's default handling
     * until another listener replaces it.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false;
    }

    /**
     * Runs on every onMapReady. It resets all three lists to empty, so each call makes the loaders
     * fetch again.
     */
    private fun setUpMap() {

        mClusterManager = ClusterManager(this, googleMap)
        mClusterManagerBikes = ClusterManager(this, googleMap)

        listFeatureParacycles = ArrayList()
        listFeatureBikes = ArrayList()
        listFeatureRotes = ArrayList()

        // Without fine location permission, the method asks for it and returns before the
        // my-location layer and the click listeners are set. The lists are already reset at that
        // point.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
            return
        }
        var uiSettings = googleMap.uiSettings
        uiSettings.isMyLocationButtonEnabled = false
        // The built-in my-location button is hidden, and the meuLocal image does the centring
        // through onClickMaps.
        googleMap.isMyLocationEnabled = true

        googleMap.setOnMapClickListener { latLon ->
        }
        // A map keeps one click listener, so this replaces the empty one set just above.
        googleMap.setOnMapClickListener { onClick() }
        // Matches the clicked polyline by id against the routes' stored polylines. For the first
        // match, it selects that page, zooms to the route's first point and shows the pager.
        googleMap.setOnPolylineClickListener(object : GoogleMap.OnPolylineClickListener {
            override fun onPolylineClick(polyline: Polyline?) {
                Log.d("POLILYNE", "CLICOU")
                Log.d("POLILYNEID", polyline!!.id)
                for (rote in listFeatureRotes) {
                    Log.d("POLILYNEID", rote.polyline.id)
                    if (rote.polyline.id == polyline.id) {
                        var indexRote = listFeatureRotes.indexOf(rote)
                        mViewPager!!.setCurrentItem(indexRote)
                        val cameraPosition = CameraPosition.Builder()
                                .target(rote.geometry.arrayLatLng[0])
                                .zoom(15f)                   // Sets the zoom
                                .build()                   // Creates a CameraPosition from the builder
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                        //Visibilita viewPager
                        if (mViewPager!!.visibility == View.INVISIBLE || mViewPager!!.visibility == View.GONE) {
                            mViewPager!!.visibility = View.VISIBLE
                        }
                        break
                    }
                }
            }
        })
    }


    fun onClickMaps() {

        // getMyLocation stays null until the my-location layer has a fix, and then the tap does
        // nothing. So does a tap before the map is ready.
        if (!::googleMap.isInitialized) return
        var location = googleMap.getMyLocation()
        if (location != null) {
            var userLatLng = LatLng(location.latitude, location.longitude)
            val builder = CameraPosition.Builder()
            builder.zoom(15f)
            builder.target(userLatLng)
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
        }
    }

    /**
     * Runs after every getMapAsync, which onLocationChanged calls on each fix. So the map is set
     * up again and the current mode is reloaded from the network each time.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        val uiSettings = this.googleMap.uiSettings
        uiSettings.isZoomControlsEnabled = false

        // The activity's own onMarkerClick stays in place until routes mode installs
        // onMarkerClickRote.
        this.googleMap.setOnMarkerClickListener(this)
        setUpMap()
        Log.d("OptionMap","" + optionMap)
        if (optionMap == BIKE) {

            button_rotes.alpha = 0.45f
            button_paracycle.alpha = 0.45f
            setUpClustererBikes()

        } else if (optionMap == PARACYCLES) {

            button_rotes.alpha = 0.45f
            button_bikes.alpha = 0.45f
            setUpClusterParacycle()


        } else if (optionMap == ROTES) {
            button_bikes.alpha = 0.45f
            button_paracycle.alpha = 0.45f
            // Routes mode clears the map here because loadSetUpPolylines leaves existing overlays
            // in place.
            googleMap.clear()
            loadSetUpPolylines()
        }else{
          Toast.makeText(this,"ERRO no MENU MAPA", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * The camera is moved to the overview and the idle listener forwards to onCameraIdle. The map
     * is cleared so the previous mode's overlays go away before loadParacycles draws.
     */
    fun setUpClusterParacycle() {

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-19.8250875, -40.2677150), 12f))
        googleMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                this@BikeMap.onCameraIdle()
            }

        })

        googleMap.clear()

        loadParacycles()


    }

    /**
     * Same as setUpClusterParacycle, for bikes. Clearing before loadBikes removes the previous
     * mode's overlays.
     */
    fun setUpClustererBikes() {

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-19.8250875, -40.2677150), 12f))
        googleMap.clear()

        googleMap.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
            override fun onCameraIdle() {
                this@BikeMap.onCameraIdle()
            }

        })
        loadBikes()
    }

    /**
     * Target of the camera-idle listeners installed by both cluster setups. It has no body, so
     * idle events change nothing.
     */
    fun onCameraIdle() {

    }

    fun markerClickListener(): Boolean {
        return false;
    }

    @Synchronized
    fun buildGoogleApiClient() {
        Log.d("buildGoogleApiClient", "CALLED")
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()

    }

    protected fun createLocationRequest() {
        Log.d("createLocationRequest", "CALLED")
        // Interval 1500 ms and fastest interval 700 ms. numUpdates 1 ends the request after the
        // first fix.
        mLocationRequest = LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1500)
                .setFastestInterval(700)
                .setNumUpdates(1)

    }

    /**
     * Connects on each resume, which leads to a new fix and a fresh onMapReady. It also lights the
     * current mode's button.
     */
    override fun onResume() {
        super.onResume()
        Log.d("onResume","" + optionMap)
        // The client connects on every resume. onConnected then requests a new fix, which in turn
        // refreshes the map through onLocationChanged. Without Play services there is no client.
        if (::mGoogleApiClient.isInitialized) mGoogleApiClient.connect()
        if (optionMap == BIKE) {

            button_bikes.alpha = 1f
            button_rotes.alpha = 0.45f
            button_paracycle.alpha = 0.45f

        } else if (optionMap == PARACYCLES) {

            button_paracycle.alpha = 1f
            button_rotes.alpha = 0.45f
            button_bikes.alpha = 0.45f

        } else if (optionMap == ROTES) {
            button_rotes.alpha = 1f
            button_bikes.alpha = 0.45f
            button_paracycle.alpha = 0.45f

        }else{
            Toast.makeText(this,"ERRO no MENU MAPA", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStop() {
        super.onStop()
        // Updates are removed while the client is still connected, because removeLocationUpdates
        // needs a connected client. Only then is it disconnected.
        stopLocationUpdates()
        if (::mGoogleApiClient.isInitialized && mGoogleApiClient.isConnected) mGoogleApiClient.disconnect()
    }

    /**
     * A null location is ignored. A real one is stored before getMapAsync, so the pager setups
     * triggered by onMapReady can read it.
     */
    override fun onLocationChanged(newLocation: Location?) {
        Log.d("onLocationChanged", "CALLED")

        if (newLocation != null) {
            location = newLocation
            mapFragment.getMapAsync(this)
        }

    }

    //start receiving locations once the API client is connected
    fun getUserLocation() {
        Log.d("getUserLocation", "CALLED")

        if (mGoogleApiClient.isConnected) {
            Log.d("LocationManager", "CALLED")
            startLocationUpdates()
        }

    }

    //start the location updates when location permission is granted
    fun startLocationUpdates() {
        Log.d("LocationServices", "CALLED")
        //if permission is not granted explicitly, request permission from the user
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCALIZACAO", "startLocationUpdates: nao ta permitido")
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION),
                    COD_REQUEST_LOCALIZACAO)
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
            Log.d("Fused Location", "Location update started")
        }

    }

    //once location permission is granted, start the location updates
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d("LOCALIZACAO", "onRequestPermissionsResult: ")
        when (requestCode) {
            COD_REQUEST_LOCALIZACAO -> {
                // Only the first entry, fine location, decides. If it was denied, the dialog's Ok
                // finishes the activity.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission granted")
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        LocationServices.FusedLocationApi
                                .requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
                        Log.d("Fused Location", "Location update started")
                    }
                } else {
                    Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission not granted")
                    android.app.AlertDialog.Builder(this).setMessage("As permissões de GPS devem estar ativadas para pegar sua localização.").setNeutralButton("Ok", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    }).show()
                }
            }

        }

    }

    /**
     * Removes updates only from a built and connected client.
     */
    fun stopLocationUpdates() {
        if (::mGoogleApiClient.isInitialized && mGoogleApiClient.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this)
        }
        Log.d("stopLocationUpdates", "Location update stopped")
    }


    /**
     * Uses !!, so it needs a card pager to have been built by one of the setUpViewPage methods
     * first.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {

        mCardShadowTransformer!!.enableScaling(isChecked)

    }

    companion object {
        private val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    /**
     * Null until a setUpViewPage method assigns it. onClick and onMarkerClickRote use ?., so they
     * do nothing before that.
     */
    internal var mViewPager: ViewPager? = null
    private var mCardAdapter: CardPagerAdapter? = null
    private var mCardShadowTransformer: ShadowTransformer? = null

    private var locationManager: LocationManager? = null
    /**
     * Disables the three mode buttons so another load cannot start while one is running. Each path
     * through the three loaders calls freeButton.
     */
    fun blockButton() {
        button_bikes.isEnabled = false
        button_paracycle.isEnabled = false
        button_rotes.isEnabled = false
    }

    /**
     * Re-enables the mode buttons. It is called at the end of every load path, on success and on
     * failure.
     */
    fun freeButton() {
        button_bikes.isEnabled = true
        button_paracycle.isEnabled = true
        button_rotes.isEnabled = true
    }
}
