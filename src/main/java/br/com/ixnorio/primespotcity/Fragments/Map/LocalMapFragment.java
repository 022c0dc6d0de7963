/*
 * Shows places from a REST service as clustered map markers, with a side drawer of checkboxes that
 * filters them by category and subcategory. Start-up is a chain: init builds and connects a
 * location client in the background, onConnected prepares the grey pin filter and the map,
 * onMapReady starts loadData, and loadData hands off to setData, then setUpClusterer, then
 * updateMarkers. The place list and two parallel flag arrays, indexed by category position and
 * then subcategory position, are shared by the drawer adapter and the marker code. Each flag
 * change goes through the adapter's notifyDataSetChanged, which rebuilds the markers from the
 * current flags.
 */
package br.com.ixnorio.primespotcity.Fragments.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemSubcategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListModels;
import br.com.ixnorio.primespotcity.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * Fragment with a generated subclass: views, the REST client and fragment arguments are injected,
 * and the annotated methods are moved to a background or UI thread.
 */
@EFragment(R.layout.fragment_map)
public class LocalMapFragment extends Fragment implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built off the UI thread after the views are injected, so it is still null when onStart first
     * runs.
     */
    GoogleApiClient mGoogleApiClient;
    @RestService
    RestApi restApi;
    /**
     * Grey, faded tint for the drawer pins of unchecked entries; built once, on the first
     * successful connection.
     */
    ColorMatrixColorFilter colorMatrixFilter;
    @ViewById
    Toolbar toolbar;
    @ViewById
    DrawerLayout drawerLayout;
    @ViewById
    View filter;
    @ViewById
    ExpandableListView listView;
    @ViewById
    TextView check_uncheck;
    GoogleMap map;
    //Dados
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Category tree from the server; it stays null until loadData returns, and updateMarkers does
     * nothing while it is null.
     */
    ListModels.ListLocais list;
    /**
     * Read once, on connection, and never refreshed; the my-location button uses it.
     */
    Location mLastLocation;
    //Markers
    ClusterManager<ItemLocal> mClusterManager;
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * True while a resolution screen or error dialog is pending; onStart will not reconnect while
     * it is set.
     */
    private boolean mResolvingError = false;
    //Filtro
    boolean[] activeCategories;
    /**
     * One row per category, its length equal to that category's subcategory count, or 0 when the
     * list is null; a subcategory's places show only while its category flag is also true.
     */
    boolean[][] activeSubCategories;
    /**
     * Optional category and subcategory that preselect the filter; loadData matches them against
     * the loaded list by id.
     */
    @FragmentArg
    ItemCategoriaLocal selectedCat;
    @FragmentArg
    ItemSubcategoriaLocal selectedSubCat;
    SupportMapFragment mapFragment;
    /**
     * Runs once the views are injected; the REST root URL is set here, before loadData makes any
     * request.
     */
    @AfterViews
    public void init() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.setTitle("Locais");
        restApi.setRootUrl(getString(R.string.ws_url));
        //Monta GoogleApi
        buildGoogleApiClient();
    }

    /**
     * Connection results arrive through this fragment's callbacks: onConnected continues the
     * start-up chain, onConnectionFailed handles errors.
     */
    @Background
    public void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        // A client that is still connecting is not disconnected here, because only a connected one
        // passes this check.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped while an error is being resolved, so a pending resolution is not cut short by a
        // new connect.
        if (!mResolvingError && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Bound to the view with id filter; toggles the drawer on the right edge.
     */
    @Click
    public void filterClicked() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Builds the grey pin tint in two steps: set saturation to 0 to drop the colour, then a 4x5
     * matrix scales only alpha, because its fourth row has m in the alpha column. Example: an
     * opaque pixel with alpha 255 comes out at about 89 (255 × 0.35).
     */
    public void initColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        float m = 0.35f;
        float n = 0.0f;
        ColorMatrix matrixB = new ColorMatrix(new float[]
                {
                        1, n, n, n, n,
                        n, 1, n, n, n,
                        n, n, 1, n, n,
                        n, n, n, m, n
                });
        // postConcat applies matrixB after the desaturation.
        colorMatrix.postConcat(matrixB);
        colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Skipped if the fragment has been detached by the time the UI thread runs it, since the child
     * fragment manager needs an attached fragment.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void setupMap() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses a map fragment that is already present, for example after the view was
        // re-created, so a second map is not stacked in the container.
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        // The map arrives asynchronously; all map use follows from this callback, which is why
        // loadData starts here and not in init.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setRotateGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                // Turning on the my-location layer is what shows the button that
                // onMyLocationButtonClick handles.
                map.setMyLocationEnabled(true);
                map.setOnMyLocationButtonClickListener(LocalMapFragment.this);
                // Fixed starting view at zoom 12, used before any data is loaded.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-19.8250875, -40.267715), 12));
                loadData();
            }
        });
    }

    /**
     * Runs the network call off the UI thread. It turns the fragment arguments into positions,
     * then builds the flag arrays. Example: with 3 categories, selectedCat matching index 1 and
     * selectedSubCat matching index 2 of that category's list, activeCategories becomes [false,
     * true, false], row 1 becomes [false, false, true], and the other rows are all false.
     */
    @Background
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void loadData() {
        //Carrega os locais
        list = restApi.getLocalList();
        //Ve se vai filtrar alguma categoria
        Integer posSelectedCat = -1;

        // Without a matching category id, posSelectedCat stays -1 and every category starts
        // active.
        if (selectedCat != null && selectedCat.getId() != null) {
            for (int i = 0; i < list.getItens().size(); i++) {
                if (list.getItens().get(i).getId().equals(selectedCat.getId())) {
                    posSelectedCat = i;
                    break;
                }
            }
        }

        //Ve se vai filtrar alguma subcategoria
        Integer posSelectedSubCat = -1;
        // The subcategory is looked up only inside the matched category; without one, or without a
        // match, that whole category starts fully checked.
        if (selectedSubCat != null && selectedSubCat.getId() != null && posSelectedCat != -1) {
            for (int i = 0; i < list.getItens().get(posSelectedCat).getSubcategorias().size(); i++) {
                if (list.getItens().get(posSelectedCat).getSubcategorias().get(i).getId().equals(selectedSubCat.getId())) {
                    posSelectedSubCat = i;
                    break;
                }
            }
        }

        //Inicia a variavel de Categorias
        int qntCat = list.getItens().size();
        // One flag per category, in the server's order; every later index into list.getItens()
        // relies on this matching length.
        activeCategories = new boolean[qntCat];
        if (posSelectedCat == -1) {
            Arrays.fill(activeCategories, true);
        } else {
            Arrays.fill(activeCategories, false);
            activeCategories[posSelectedCat] = true;
        }
        //Incial a variavel de subcategorias
        activeSubCategories = new boolean[qntCat][];

        for (int i = 0; i < qntCat; i++) {
            // A null subcategory list gives a zero-length row, which later code reads as a
            // category with no subcategories.
            activeSubCategories[i] = new boolean[list.getItens().get(i).getSubcategorias() == null ? 0 : list.getItens().get(i).getSubcategorias().size()];
            // With a preselected category, the other categories' subcategories all start
            // unchecked.
            if (posSelectedCat != -1 && posSelectedCat != i) {
                Arrays.fill(activeSubCategories[i], false);
            } else {
                if (posSelectedSubCat == -1) {
                    Arrays.fill(activeSubCategories[i], true);
                } else {
                    Arrays.fill(activeSubCategories[i], false);
                    activeSubCategories[i][posSelectedSubCat] = true;
                }
            }
        }
        // Continues on the UI thread; the views can only be touched there.
        setData();
    }

    /**
     * Wires the drawer to the flags, then builds the clusterer; every handler here ends in
     * notifyDataSetChanged, which also refreshes the markers.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void setData() {
        adapter = new MyExpandableAdapter();
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Toggles the tapped subcategory, then sets its category flag to true only if at
                // least one of the group's subcategories is still checked. Example: a row [true,
                // false, false] with the first entry tapped becomes all false, so the category
                // turns off.
                activeSubCategories[groupPosition][childPosition] = !activeSubCategories[groupPosition][childPosition];
                boolean allFalse = true;
                for (int i = 0; i < activeSubCategories[groupPosition].length; i++) {
                    if (activeSubCategories[groupPosition][i]) {
                        allFalse = false;
                        break;
                    }
                }
                activeCategories[groupPosition] = allFalse ? false : true;
                adapter.notifyDataSetChanged();
                // Returning false lets the list carry on with its default handling of the tap.
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only groups without subcategories toggle on a row tap; groups with subcategories
                // are changed through their checkbox or their children.
                if(activeSubCategories[groupPosition].length == 0) {
                    activeCategories[groupPosition] = !activeCategories[groupPosition];
                    adapter.notifyDataSetChanged();
                }
                // False keeps the list's own expand and collapse behaviour.
                return false;
            }
        });
        check_uncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean fill;
                // The button's current label decides the action: a CheckAll label checks
                // everything and swaps to UncheckAll, any other label does the reverse.
                if (check_uncheck.getText().toString().equals(getString(R.string.CheckAll))) {
                    check_uncheck.setText(R.string.UncheckAll);
                    fill = true;
                } else {
                    check_uncheck.setText(R.string.CheckAll);
                    fill = false;
                }
                Arrays.fill(activeCategories, fill);
                for (int i = 0; i < list.getItens().size(); i++) {
                    Arrays.fill(activeSubCategories[i], fill);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Runs last, because the clusterer's first updateMarkers reads the flags built above.
        setUpClusterer();
    }

    /**
     * Set in setData; the drawer handlers call it to refresh both the checkboxes and the markers.
     */
    MyExpandableAdapter adapter;

    /**
     * Rebuilds the marker set from scratch: it clears the cluster manager, collects the places of
     * every active category together with those of its checked subcategories, drops entries
     * without both coordinates, then reclusters.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void updateMarkers() {
        if (list != null) {
            mClusterManager.clearItems();
            ArrayList<ItemLocal> listItensExibidos = new ArrayList<>();
            for (int i = 0; i < activeCategories.length; i++) {
                if (activeCategories[i]) {
                    // A category's own places may be null, while its subcategories can still hold
                    // places.
                    if (list.getItens().get(i).getLocais() != null)
                        listItensExibidos.addAll(list.getItens().get(i).getLocais());
                    // Zero-length rows, made for null subcategory lists, skip this loop, so
                    // getSubcategorias is only read when it has entries.
                    for (int j = 0; j < activeSubCategories[i].length; j++) {
                        if (activeSubCategories[i][j]) {
                            List<ItemLocal> listSubCategoria = list.getItens().get(i).getSubcategorias().get(j).getLocais();
                            listItensExibidos.addAll(listSubCategoria);
                        }
                    }
                }
            }
            // A place without both coordinates has no position to cluster, so it stays off the map.
            for (int k = listItensExibidos.size() - 1; k >= 0; k--) {
                // Walking from the end lets remove(k) take items out without shifting the ones not
                // yet checked.
                if (listItensExibidos.get(k).getLatitude() == null || listItensExibidos.get(k).getLongitude() == null) {
                    listItensExibidos.remove(k);
                }
            }
            mClusterManager.addItems(listItensExibidos);
            // cluster() is needed for the added items to be grouped and drawn.
            mClusterManager.cluster();
        }
    }

    /**
     * Centres on the location read at connection time, not on a fresh fix, and does nothing if
     * none was available.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (mLastLocation != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())));
        }
        // Returning true stops the map's default my-location move from also running.
        return true;
    }

    /**
     * Continues start-up after a connection. The map is set up only while no map is held yet, so a
     * later reconnect, for example from onStart, does not set up the map or reload the data again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("PlayServices", "Connected");
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (colorMatrixFilter == null) {
            initColorMatrix();
        }
        if (map == null) {
            setupMap();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e("PlayServices", "Suspended");
    }

    /**
     * Handles a failed connection at most once while mResolvingError is set: a resolvable error
     * starts the system resolution screen, and any other error shows the Play services error
     * dialog.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("PlayServices", "Failed");
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    // The flag is raised before the resolution starts, so further failures and
                    // onStart wait for onActivityResult.
                    mResolvingError = true;
                    result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // The flag stays set after this dialog; only onDialogDismissed or a matching
                // onActivityResult clears it.
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    /**
     * The error code travels in the dialog's arguments under DIALOG_ERROR, so the dialog can
     * rebuild itself from them if it is re-created.
     */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "errordialog");
    }

    /**
     * Clears the resolving flag so onStart may connect again.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    /**
     * Only the resolution request is handled here; on RESULT_OK it reconnects, unless the client
     * is already connecting or connected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // Cleared for any result code, so a cancelled resolution still lets onStart try again
            // later.
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Static with an empty public constructor, so the system can re-create it from its arguments
     * alone.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // REQUEST_RESOLVE_ERROR is passed to the Play services dialog as its request code, the
            // same code onActivityResult checks.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Does nothing until onMapReady has set map. It creates the cluster manager and renderer,
     * wires the cluster, item and info-window clicks, routes camera and marker events to the
     * manager, then draws the first markers.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    public void setUpClusterer() {
        if (map != null) {
            // Initialize the manager with the context and the map.
            mClusterManager = new ClusterManager<ItemLocal>(getActivity(), map);
            final CustomRenderer<ItemLocal> renderer = new CustomRenderer<>(getActivity(), map, mClusterManager);
            mClusterManager.setRenderer(renderer);
            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ItemLocal>() {
                @Override
                public boolean onClusterClick(Cluster<ItemLocal> itemLocalCluster) {
                    // Fits the camera to every place in the tapped cluster, with 50 dp padding,
                    // sized to the map view's current width and height.
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    int count = 0;
                    // Loop through all Markers and add them to the builder...
                    for (ItemLocal local : itemLocalCluster.getItems()) {
                        boundsBuilder.include(new LatLng(local.getLatitude(), local.getLongitude()));
                        count++;
                    }
                    // Get the LatLngBounds
                    if (count != 0) {
                        // Animate camera to the bounds
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapFragment.getView().getWidth(), mapFragment.getView().getHeight(), IxnorioUtils.dpToPx(getActivity(), 50)));
                    }
                    // True marks the tap as handled, so the map's default marker behaviour does
                    // not also run.
                    return true;
                }
            });
            mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ItemLocal>() {
                @Override
                public boolean onClusterItemClick(ItemLocal itemLocal) {
                    //If under a cluster, go to the marker
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(itemLocal.getPosition(), 17));
                    // Shows the title and snippet that CustomRenderer set for this place's marker.
                    renderer.getMarker(itemLocal).showInfoWindow();
                    return true;
                }
            });
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Opens the details screen for the place behind the tapped info window, found
                    // through the renderer's marker to item mapping.
                    DetailsActivity_.intent(getActivity()).item(renderer.getClusterItem(marker)).contentType(ContentType.LOCAIS).start();
                }
            });
            // The manager must receive camera changes to recluster when the zoom changes, and
            // marker clicks to dispatch the cluster and item listeners above.
            map.setOnCameraChangeListener(mClusterManager);
            map.setOnMarkerClickListener(mClusterManager);
            updateMarkers();
        }
    }


    /**
     * Adds a title and snippet to each single marker, and raises the point at which nearby places
     * merge into a cluster.
     */
    class CustomRenderer<T extends ClusterItem>
            extends DefaultClusterRenderer<T> {

        public CustomRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // The cast assumes every item is an ItemLocal, which holds because the only manager
            // built here is typed on ItemLocal; the snippet is the value of getEndereco.
            markerOptions.title(((ItemLocal)item).getTitle());
            markerOptions.snippet(((ItemLocal)item).getEndereco());
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
            // Groups of one or two places are drawn as separate markers; three or more form a
            // cluster.
            return cluster.getSize() > 2;
        }
    }

    /**
     * Draws the filter drawer from list and the two flag arrays; its positions are the same
     * indexes those arrays use.
     */
    public class MyExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return list.getItens().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Null subcategory lists count as no children, matching the zero-length flag rows.
            return list.getItens().get(groupPosition).getSubcategorias() == null ? 0 : list.getItens().get(groupPosition).getSubcategorias().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.getItens().get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.getItens().get(groupPosition).getSubcategorias().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.filter_list_header, null);
            }
            TextView textParent = (TextView) view.findViewById(R.id.textItem);
            textParent.setText(list.getItens().get(groupPosition).getNome());
            if (activeSubCategories[groupPosition].length > 0) {
                view.findViewById(R.id.hasSub).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.hasSub).setVisibility(View.GONE);
            }
            final CheckBox active = (CheckBox) view.findViewById(R.id.active);
            active.setChecked(activeCategories[groupPosition]);
            // The listener is replaced on each bind because recycled views keep the last one set;
            // groupPosition is captured per bind.
            active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking a category checks all its subcategories, and unchecking clears them
                    // all.
                    activeCategories[groupPosition] = active.isChecked();
                    Arrays.fill(activeSubCategories[groupPosition], active.isChecked());
                    adapter.notifyDataSetChanged();
                }
            });
            ImageView pin = (ImageView) view.findViewById(R.id.pin);
            pin.setImageResource(R.drawable.pin_small);
            if (active.isChecked()) {
                pin.setColorFilter(null);
            } else {
                pin.setColorFilter(colorMatrixFilter);
            }
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.filter_list_item, null);
            }
            TextView textParent = (TextView) view.findViewById(R.id.textItem);
            textParent.setText(list.getItens().get(groupPosition).getSubcategorias().get(childPosition).getNome());
            final CheckBox active = (CheckBox) view.findViewById(R.id.active);
            active.setChecked(activeSubCategories[groupPosition][childPosition]);
            active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeSubCategories[groupPosition][childPosition] = active.isChecked();
                    boolean allFalse = true;
                    for (int i = 0; i < activeSubCategories[groupPosition].length; i++) {
                        if (activeSubCategories[groupPosition][i]) {
                            allFalse = false;
                            break;
                        }
                    }
                    if (allFalse) {
                        activeCategories[groupPosition] = false;
                    } else {
                        activeCategories[groupPosition] = true;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            ImageView pin = (ImageView) view.findViewById(R.id.pin);
            pin.setImageResource(R.drawable.pin_small);
            if (active.isChecked()) {
                pin.setColorFilter(null);
            } else {
                pin.setColorFilter(colorMatrixFilter);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Ties the drawer to the map: each refresh of the checkboxes also rebuilds the markers.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateMarkers();
        }
    }

}
