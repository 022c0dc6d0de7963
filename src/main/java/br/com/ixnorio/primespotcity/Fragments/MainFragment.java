/*
 * Builds the home screen: a background image, an optional video with tinted overlays, and a grid
 * of menu shortcuts. On first use the static items list is filled with the fixed entries enabled
 * by resources, their positions are overridden from JSON saved in preferences, and then server
 * entries are fetched on a background thread and merged on the UI thread. The merged list is
 * sorted by position and handed to the embedded GridFragment, which shows at most nine tiles and
 * turns a "more" tile into a separate list of the rest. A YouTube live lookup stores the current
 * video id in a static field that the grid's live tile reads.
 */
package br.com.ixnorio.primespotcity.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Activities.Bike.BikeMenu;
import br.com.ixnorio.primespotcity.Activities.ContentActivity_;
import br.com.ixnorio.primespotcity.Activities.HelpLuzActivity_;
import br.com.ixnorio.primespotcity.Activities.LoginActivity_;
import br.com.ixnorio.primespotcity.Activities.MainActivity;
import br.com.ixnorio.primespotcity.Activities.MenuMaisActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria.FalaVitoriaNewActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.MapaOnibusActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.ServicosActivity_;
import br.com.ixnorio.primespotcity.Activities.SocialActivity_;
import br.com.ixnorio.primespotcity.Activities.WebViewActivity_;
import br.com.ixnorio.primespotcity.Activities.YouTube.YouTubeFullScreenActivity;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Api.VideosYoutubeResponse;
import br.com.ixnorio.primespotcity.Api.YoutubeApi;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Views.MyScalableVideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * Host fragment: injected fields are filled before afterInject runs, views before init runs, and
 * both run before onResume reads overlay, overlayMenu and videoView.
 */
@EFragment(R.layout.fragment_main)
public class MainFragment extends Fragment {

    /**
     * Static so the static nested GridFragment can ask it for the login state when a tile is
     * tapped.
     */
    @App
    static PrimeApplication app;
    @ViewById
    ImageView background;

    @RestService
    RestApi restApi;

    @RestService
    YoutubeApi youtubeApi;

    @Bean
    MyErrorHandler myErrorHandler;

    @ViewById
    View overlay;

    @ViewById
    MyScalableVideoView videoView;

    @ViewById
    View overlayMenu;

    /**
     * Injected from string resources by field name; the menu titles double as identity keys, since
     * GridItem equality compares titles and GridFragment dispatches clicks by title.
     */
    @StringRes
    String noticias, prefeitura, servicos, transportes, esic, social, appExterno1, appExterno2, menuMais,pontoVitoria,carnaval,helpluz,bikeVitoria,falaVitoria;

    @StringRes
    String cidade, eventos, agendamento;

    @StringRes
    String youtubeChannelId, aoVivo, turismo, projetos, gabineteOnline, locais;

    @Pref
    MySharedPreferences_ prefs;

    /**
     * Shared with GridFragment's live tile; null means no live video was found by the last lookup.
     */
    static String youtubeVideoId;

    /**
     * Static, so the built menu outlives fragment re-creation; addFixedMenuItems fills it only
     * when empty, and the "more" handler reads its tail from index 8.
     */
    static ArrayList<GridItem> items = new ArrayList<>();

    /**
     * Recomputed in init, onResume and onPause as the "video_home" preference (default true) AND
     * the main_fragment_has_video resource flag, so either one turning off disables the video.
     */
    boolean mostrarVideo = true;
    String TAG = "MainFragment";

    GridFragment gridFragment;

    /**
     * Runs before the views exist; setting the root URL and error handler here means every later
     * background call on restApi and youtubeApi goes through them.
     */
    @AfterInject
    void afterInject() {
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
        youtubeApi.setRestErrorHandler(myErrorHandler);
        Log.d(TAG, "afterInject: fragment null " + (gridFragment == null));
    }


    @AfterViews
    void init() {
        mostrarVideo = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("video_home", true) && getResources().getBoolean(R.bool.main_fragment_has_video);
        // Retaining the instance keeps gridFragment and the injected fields across configuration
        // changes.
        setRetainInstance(true);

        background.setImageResource(R.drawable.bg_principal);
        // Must be found before any path reaches populateMenuScrollable, which calls setItems on
        // it.
        gridFragment = (GridFragment) getChildFragmentManager().findFragmentById(R.id.gridFragment);
        addFixedMenuItems();
        buscaVideoAoVivo();
        Log.d(TAG, "init: fragment null" + (gridFragment == null));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated: ");
    }

    private void addFixedMenuItems() {
        // Guard makes the menu build once per process: later fragments reuse the sorted static
        // list and skip both the preference overrides and the server fetch.
        if (items.isEmpty()) {
            // Each fixed tile takes its default order from an integer resource; these are the
            // values the later sort uses unless a saved or server position replaces them.
            items.add(new GridItem(prefeitura, R.drawable.menu_prefeitura, getResources().getInteger(R.integer.menu_prefeitura)));

            items.add(new GridItem(noticias, R.drawable.menu_noticias, getResources().getInteger(R.integer.menu_noticias)));
            if (getResources().getBoolean(R.bool.show_social))
                items.add(new GridItem(social, R.drawable.menu_social, getResources().getInteger(R.integer.menu_social)));
            if (getResources().getBoolean(R.bool.show_fala_cidadao))
                items.add(new GridItem(esic, R.drawable.menu_falacidadao, getResources().getInteger(R.integer.menu_fala_cidadao)));
            items.add(new GridItem(servicos, R.drawable.menu_servicos, getResources().getInteger(R.integer.menu_servicos)));

            // Exactly one transport tile is added, titled pontoVitoria or transportes; the title
            // chosen here decides which branch of gridViewItemClicked it later matches.
            if (getResources().getBoolean(R.bool.ponto_vitoria)) {
                items.add(new GridItem(pontoVitoria, R.drawable.menu_transporte, getResources().getInteger(R.integer.ponto_vitoria)));
            } else {
                items.add(new GridItem(transportes, R.drawable.menu_transporte, getResources().getInteger(R.integer.menu_transporte)));
            }


            if (getResources().getBoolean(R.bool.show_turismo))
                items.add(new GridItem(turismo, R.drawable.menu_turismo, getResources().getInteger(R.integer.menu_turismo)));
            if (getResources().getBoolean(R.bool.show_projetos))
                items.add(new GridItem(projetos, R.drawable.menu_projetos, getResources().getInteger(R.integer.menu_projetos)));
            if (getResources().getBoolean(R.bool.show_gabinete))
                items.add(new GridItem(gabineteOnline, R.drawable.menu_gabinete, getResources().getInteger(R.integer.menu_gabinete)));

            if (getResources().getBoolean(R.bool.fala_vitoria))
                items.add(new GridItem(falaVitoria, R.drawable.menu_falacidadao, getResources().getInteger(R.integer.menu_fala_cidadao)));

            if (getResources().getBoolean(R.bool.show_help_luz))
                items.add(new GridItem(helpluz, R.drawable.ic_helpluz, getResources().getInteger(R.integer.ic_helpluz)));

            if (getResources().getBoolean(R.bool.show_locais))
                items.add(new GridItem(locais, R.drawable.menu_locais, getResources().getInteger(R.integer.menu_locais)));
            if (getResources().getBoolean(R.bool.show_eventos))
                items.add(new GridItem(eventos, R.drawable.menu_calendario, getResources().getInteger(R.integer.menu_calendario)));
            if (getResources().getBoolean(R.bool.show_agendamento))
                items.add(new GridItem(agendamento, R.drawable.menu_agendamentos, getResources().getInteger(R.integer.menu_agendamentos)));
            if (getResources().getBoolean(R.bool.show_cidade))
                items.add(new GridItem(cidade, R.drawable.menu_cidade, getResources().getInteger(R.integer.menu_cidade)));

            // External app tiles appear only when their title string is non-empty.
            if (appExterno1 != null && !appExterno1.isEmpty())
                items.add(new GridItem(appExterno1, R.drawable.menu_externo1, getResources().getInteger(R.integer.menu_app_externo1)));

            if (appExterno2 != null && !appExterno2.isEmpty())
                items.add(new GridItem(appExterno2, R.drawable.menu_externo2, getResources().getInteger(R.integer.menu_app_externo2)));

            if (getResources().getBoolean(R.bool.show_bike_vitoria))
                items.add(new GridItem(bikeVitoria, R.drawable.menu_bike, getResources().getInteger(R.integer.menu_bike)));

            try {
                // The saved menu layout is a JSON array of GridItem; a null result is skipped and
                // malformed JSON is caught below, leaving the resource positions in place.
                ArrayList<GridItem> gridPositions = new Gson().fromJson(prefs.jsonMenu().get(), (new TypeToken<ArrayList<GridItem>>() {
                }).getType());
                if (gridPositions != null) {
                    for (GridItem item : gridPositions) {
                        // Only entries without an image URL are treated as overrides for local
                        // tiles: matched by title ignoring case, only the position is copied.
                        // Example: a saved {title "NOTICIAS", position 3} sets the local
                        // "Noticias" tile to 3; titles with no local match are ignored.
                        if (item.image == null) {
                            int n = items.indexOf(item);
                            if (n >= 0) {
                                items.get(n).position = item.position;
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();

            }
            // Returns at once because the method runs in the background; the sort and the grid
            // update happen later on the UI thread.
            addTemporaryMenuItems();
        }
    }

    /**
     * Network call off the UI thread; a null response still calls the UI step with an empty list
     * so the sort and grid fill happen either way.
     */
    @Background
    public void addTemporaryMenuItems() {
        //items que vieram do servidor
        ArrayList<GridItem> extraItems = restApi.getMenu();
        if (extraItems!=null){
            addTemporaryMenuItemsUI(extraItems);
        }
        else{
            // Sorted on the UI thread, which reads items too.
            addTemporaryMenuItemsUI(new ArrayList<GridItem>());
        }
    }

    /**
     * Server entries with an image URL are new remote tiles appended as they are; entries without
     * one only move an existing local tile whose title matches ignoring case. Example: {title
     * "Servicos", position 1} moves the local services tile to 1, while {title "X", image "http…",
     * position 20} adds a tile.
     */
    @UiThread
    public void addTemporaryMenuItemsUI(ArrayList<GridItem> extraItems){

        for (GridItem item : extraItems) {
            if (item.image != null) {
                items.add(item);
                continue;
            }
            int n = items.indexOf(item);
            if (n >= 0) {
                items.get(n).position = item.position;
            }
            Log.d("ItemMenu", "item: " + item.title + " position: " + item.position);
        }
        sortMenuItems();

    }

    private void sortMenuItems() {
        Collections.sort(items, new Comparator<GridItem>() {
            @Override
            public int compare(GridItem i1, GridItem i2) {

                // Ascending by position, written with comparisons instead of subtraction so
                // extreme values such as Integer.MAX_VALUE cannot overflow; Collections.sort is
                // stable, so equal positions keep their insertion order.
                return (i1.position < i2.position ? -1 : (i1.position == i2.position ? 0 : 1));
            }
        });

        Log.d(TAG, "sortMenuItems: ");
        // Pushes the freshly sorted list into the grid.
        setupViewPager(items);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be an AppCompatActivity, since the action bar title is
        // cleared through it.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        mostrarVideo = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("video_home", true) && getResources().getBoolean(R.bool.main_fragment_has_video);

        // With video on, the menu overlay is transparent and the full-screen overlay is tinted
        // over the video; with it off, the tint moves to the menu overlay so the static background
        // stays readable.
        if (mostrarVideo) {
            overlayMenu.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            overlay.setBackgroundColor(getResources().getColor(R.color.overlayMenu));
            videoView.onResume();
        } else {
            overlayMenu.setBackgroundColor(getResources().getColor(R.color.overlayMenu));
            overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        // Refreshes the live video id on each resume without showing the snackbar, which only the
        // first lookup in init shows.
        buscaVideoAoVivoBackground();

        activity.getSupportActionBar().setTitle("");
        Log.d(TAG, "onResume: ");
        // Re-sends the static list so a re-created grid is refilled even though addFixedMenuItems
        // skipped the build.
        setupViewPager(items);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setInternetPublicaVisibility(getResources().getBoolean(R.bool.internet_publica) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        mostrarVideo = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("video_home", true) && getResources().getBoolean(R.bool.main_fragment_has_video);
        // The flag is read again here so a pause matches the current preference and resource
        // values.
        if (mostrarVideo)
            videoView.onPause();

        AppCompatActivity activity = ((AppCompatActivity) getActivity());

        // The internet publica control is hidden on every pause and shown again in onResume only
        // when the resource flag is set.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setInternetPublicaVisibility(View.GONE);
        }

        super.onPause();
    }

    @UiThread
    void setupViewPager(ArrayList<GridItem> items) {
        Log.d(TAG, "setupViewPager: ");
        populateMenuScrollable(items);
    }

    /**
     * Shows a trimmed copy, not the static list itself. Example: 9 items are all shown; 10 or 12
     * items show the first 8 plus a "more" tile, with the rest listed by the "more" screen. The
     * "more" tile gets Integer.MAX_VALUE so it never lands in items.
     */
    void populateMenuScrollable(List<GridItem> items) {

        ArrayList<GridItem> list = new ArrayList<>();
        Log.d("TamanhoPopulate", items.size() + "");
        if (items.size() < 10) {
            list.addAll(items);
        } else {
            list.addAll(items.subList(0, 8));
            list.add(new GridItem(menuMais, R.drawable.menu_mais, Integer.MAX_VALUE));
        }
        gridFragment.setItems(list);
    }

    /**
     * Runs only when a channel id is configured; the first returned item is taken as the live
     * video, and an empty or null response clears the id so the live tile offers the fallback
     * dialog instead.
     */
    @Background
    void buscaVideoAoVivo() {
        if (youtubeChannelId != null && !youtubeChannelId.isEmpty()) {
            VideosYoutubeResponse response;

            response = youtubeApi.getVideoAoVivo(youtubeChannelId, "YOUR_YOUTUBE_API_KEY");
            Log.d("MainFragment", "buscaVideoAoVivo: " + new Gson().toJson(response));
            if (response != null && response.getItems() != null && !response.getItems().isEmpty()) {
                youtubeVideoId = response.getItems().get(0).getVideoId();
                showSnackBarVideoAoVivo(youtubeVideoId);
            } else
                youtubeVideoId = null;
            setIconAoVivo();
        }
    }

    /**
     * Same lookup as buscaVideoAoVivo, but never shows the snackbar, so resuming the screen does
     * not announce the live video again.
     */
    @Background
    void buscaVideoAoVivoBackground() {
        if (youtubeChannelId != null && !youtubeChannelId.isEmpty()) {
            VideosYoutubeResponse response;

            response = youtubeApi.getVideoAoVivo(youtubeChannelId, "YOUR_YOUTUBE_API_KEY");
            Log.d("MainFragment", "buscaVideoAoVivoBackground: " + new Gson().toJson(response));

            if (response != null && response.getItems() != null && !response.getItems().isEmpty()) {
                youtubeVideoId = response.getItems().get(0).getVideoId();
            } else
                youtubeVideoId = null;
            setIconAoVivo();
        }
    }

    @UiThread
    void setIconAoVivo() {
        if (youtubeVideoId != null && !youtubeVideoId.isEmpty()) {
        }

    }

    /**
     * Builds a long-duration snackbar anchored on the background view whose content is a custom
     * layout: padding is zeroed, the built-in text and action are made invisible, and the custom
     * view is inserted at index 0 ahead of them.
     */
    @UiThread
    void showSnackBarVideoAoVivo(final String idVideo) {

        View v = getLayoutInflater().inflate(R.layout.snackbar_ao_vivo, null);
        v.findViewById(R.id.btn_assistir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watch button opens the full-screen player with the id captured when the
                // snackbar was built, not the current static id.
                Intent it = new Intent(getActivity(), YouTubeFullScreenActivity.class);
                it.putExtra("video", idVideo);
                MainFragment.this.startActivity(it);
            }
        });
        final Snackbar snackbar = Snackbar.make(background, "", Snackbar.LENGTH_LONG);
        final Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarView.setPadding(0, 0, 0, 0);
        TextView text = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);
        TextView action = (TextView) snackbarView.findViewById(R.id.snackbar_action);
        action.setVisibility(View.INVISIBLE);
        snackbarView.addView(v, 0);
        snackbar.show();
    }

    /**
     * Serializable so tiles can travel in intent extras to and from the "more" screen. A non-null
     * image (a URL) marks a remote tile that opens url in a web view; local tiles use image_res
     * instead.
     */
    public static class GridItem implements Serializable {
        public String title, image, url;
        public int image_res;
        public int position;
        public boolean login;

        /**
         * The int goes to image_res and image stays null, which is what marks a tile as local
         * everywhere else.
         */
        public GridItem(String title, int image, int position) {
            this.title = title;
            this.image_res = image;
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GridItem gridItem = (GridItem) o;

            return title != null ? title.equalsIgnoreCase(gridItem.title) : gridItem.title == null;

        }

        @Override
        public int hashCode() {
            return title != null ? title.hashCode() : 0;
        }
    }

    /**
     * Displays whatever list the parent passes to setItems and dispatches taps; items is that
     * trimmed copy, so adapter positions line up with it.
     */
    public static class GridFragment extends Fragment {
        ArrayList<GridItem> items;
        QuickAdapter<GridItem> adapter;
        GridView gridView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_main_grid, null);
            gridView = (GridView) v.findViewById(R.id.gridView);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked index is looked up in the same list the adapter was filled from.
                    if (items != null && items.get(position) != null)
                        gridViewItemClicked(items.get(position));
                }
            });
            return v;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            init();
        }

        /**
         * The adapter is created once and reused; each call refills it from items when set and
         * reattaches it to the grid, so it runs both when the view is created and when setItems
         * delivers a new list.
         */
        public void init() {
            if (adapter == null)
                adapter = new QuickAdapter<GridItem>(getActivity(), R.layout.main_grid_row) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, GridItem section) {

                        helper.setText(R.id.section_name, section.title);
                        // Remote tiles load their icon from the URL through Glide and the helper;
                        // local tiles use the drawable resource.
                        if (section.image != null) {
                            Glide.with(getActivity()).load(section.image).into(((ImageView) helper.getView(R.id.section_icon)));
                            helper.setImageUrl(R.id.section_icon, section.image);
                        } else {
                            helper.setImageResource(R.id.section_icon, section.image_res);
                        }
                    }
                };
            if (items != null) {
                adapter.clear();
                adapter.addAll(items);
            }
            gridView.setAdapter(adapter);
        }

        public void setItems(ArrayList<GridItem> items) {
            this.items = items;
            this.init();
        }

        /**
         * Dispatch order matters: remote tiles are checked first, gated by login when item.login
         * is set; local tiles are then matched by exact, case-sensitive title against string
         * resources, and any tile matching none of them opens a generic content screen titled with
         * it.
         */
        public void gridViewItemClicked(GridItem item) {
            if (item.image != null) {
                if (item.login && !app.isLoggedIn()) {
                    showAlertLogin();
                } else {
                    WebViewActivity_.intent(this).url(item.url).start();
                }
            } else if (item.title.equals(getString(R.string.helpluz))) {
                HelpLuzActivity_.intent(this).start();
            } else if (item.title.equals(getString(R.string.falaVitoria))) {
                if (!app.isLoggedIn()) {
                    showAlertLogin();
                } else
                    FalaVitoriaNewActivity_.intent(this).start();
            } else if (item.title.equals(getString(R.string.social))) {
                SocialActivity_.intent(this).start();
            } else if (item.title.equals(getString(R.string.agendamento))) {
                ServicosActivity_.intent(this).start();
            } else if (item.title.equals(getString(R.string.ponto_vitoria)) && getResources().getBoolean(R.bool.ponto_vitoria) || item.title.equals(getString(R.string.transportes)) && getResources().getBoolean(R.bool.transcol)) {
                MapaOnibusActivity_.intent(this).start();
            } else if (item.title.equals(getString(R.string.app_externo1))) {
                IxnorioUtils.openAppOrPlayIntent(getActivity(), getString(R.string.app_externo_package1));
            } else if (item.title.equals(getString(R.string.app_externo2))) {
                IxnorioUtils.openAppOrPlayIntent(getActivity(), getString(R.string.app_externo_package2));
            } else if (item.title.equals(getString(R.string.bike_vitoria))) {
                Intent intent = new Intent(getActivity(), BikeMenu.class);
                startActivity(intent);
            } else if (item.title.equals(getString(R.string.ao_vivo))) {
                if (youtubeVideoId != null && !youtubeVideoId.isEmpty()) {

                    Intent it = new Intent(getActivity(), YouTubeFullScreenActivity.class);
                    it.putExtra("video", youtubeVideoId);
                    startActivity(it);
                } else {
                    // With no live video id, the dialog offers the gabinete online content screen
                    // instead.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.sem_aovivo_mensagem)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ContentActivity_.intent(GridFragment.this).screenTitle(getString(R.string.gabinete_online)).start();
                                }
                            }).setNegativeButton("N\u00e3o",null).show();
                }
            } else if (item.title.equals(getString(R.string.menu_mais))) {

                for (GridItem item1 : MainFragment.items) {
                    Log.d("Menu1 - ", item1.title);
                }

                // Takes everything from index 8 of the full sorted static list, the same tiles
                // that populateMenuScrollable left off the grid when showing 8 plus "more".
                ArrayList<GridItem> newItems = new ArrayList<>(MainFragment.items.subList(8, MainFragment.items.size()));

                for (GridItem item1 : newItems) {
                    Log.d("Menu2 - ", item1.title);
                }

                // Request code 4498 is matched in onActivityResult to route the chosen tile back
                // here.
                MenuMaisActivity_.intent(this).items(newItems).startForResult(4498);
            } else {
                ContentActivity_.intent(this).screenTitle(item.title).start();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 4498) {
                onResultMenuMais(resultCode, data);
            }
        }

        /**
         * A tile chosen on the "more" screen is replayed through gridViewItemClicked, so it
         * behaves exactly like a direct tap, login gate included.
         */
        void onResultMenuMais(int resultCode, Intent intent) {
            Log.d("MainFragment", "onResultMenuMais: ");
            if (resultCode == Activity.RESULT_OK && intent != null) {
                if (intent.hasExtra("item_escolhido")) {
                    Log.d("MainFragment", "onResultMenuMais: " + ((GridItem) intent.getSerializableExtra("item_escolhido")).title);
                    if (intent.getSerializableExtra("item_escolhido") instanceof GridItem) {
                        gridViewItemClicked((GridItem) intent.getSerializableExtra("item_escolhido"));
                    }

                } else
                    Log.d("MainFragment", "onResultMenuMais: nao tem item escolhido");
            }
        }

        /**
         * After detaching, the private mChildFragmentManager field of Fragment is set to null
         * through reflection; a missing field or denied access is rethrown as RuntimeException.
         */
        @Override
        public void onDetach() {
            super.onDetach();
            try {
                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                childFragmentManager.setAccessible(true);
                childFragmentManager.set(this, null);

            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

        }

        /**
         * Shown only while attached to an activity; choosing yes opens the login screen, and the
         * tapped feature is not reopened afterwards.
         */
        private void showAlertLogin() {
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Voc\u00ea precisa estar logado para acessar essa funcionalidade. Deseja fazer login agora?")
                        .setNegativeButton("N\u00e3o", null)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity_.intent(getActivity()).start();
                            }
                        })
                        .show();
            }
        }
    }

}
