/*
 * Shows a tourism item: heading, teaser text, and the image or its fallback. A background call to
 * VitoriaApi then looks up the item's location; if both coordinates come back, it loads a static
 * map image into map. The "more" buttons are revealed after the lookup whatever its result.
 * Progress and view changes are marked @UiThread, so the background method can call them directly.
 * A tap on the map starts a route using the fetched coordinates, and the more-info tap opens the
 * item's URL.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.VitoriaApi;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTurismo;
import br.com.ixnorio.primespotcity.Models.Vitoria.Geometry;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_details_turismo)
public class DetailsTurismoFragment extends DetailsMediaFragment {

    private static final String TAG = "DETAILS_TURISMO";

    {
        contentType = ContentType.TURISMO;
    }

    @RestService
    VitoriaApi vitoriaApi;

    @Bean
    MyErrorHandler errorHandler;

    @FragmentArg
    ItemTurismo item;

    @StringRes String staticMapUrl;

    @ViewById TextView titulo;
    @ViewById TextView texto;
    @ViewById ImageView map;
    @ViewById LinearLayout buttonsMore;
    @ViewById ProgressBar progress;

    Double y;
    Double x;

    @AfterInject
    void afterInject() {
        vitoriaApi.setRootUrl("http://dados.vitoria.es.gov.br");
        vitoriaApi.setRestErrorHandler(errorHandler);
    }

    @Override
    void init() {
        setTitle(item.getTitle());
        setupTurismo();
    }

    void setupTurismo() {
        titulo.setText(item.getSubtitulo());
        texto.setText(item.getChamada());

        if (item.getImagem() != null && !item.getImagem().isEmpty()) {
            IxnorioUtils.setImageWithProgressiveJpeg(image, item.getImagem());
        } else {
            imageIsNull();
        }

        getLocalizacao();

    }

    @Background
    void getLocalizacao() {
        // A geoponto of zero or less skips the request and the map, but showMore below still runs.
        if (item.getGeoponto() <= 0) {
            Log.d(TAG, "getLocalizacao: geoponto 0");

        } else {
            showProgress();
            // A blocking network call, which is why this method is @Background; the progress calls
            // around it are posted to the main thread.
            Geometry geometry = vitoriaApi.getLocalizacao(item.getLayer(), item.getGeoponto());
            doneProgress();

            if (geometry != null && geometry.x != null && geometry.y != null) {
                Log.d(TAG, "getLocalizacao: " + geometry.x + " , " + geometry.y);

                // Stored in fields so mapClicked can reuse them; both stay null until a lookup
                // succeeds.
                x = geometry.x;
                y = geometry.y;
                showMapa();

            } else {
                Log.d(TAG, "getLocalizacao: geometry null");
            }
        }
        showMore();
    }

    @Click
    void moreInfoClicked() {
        IxnorioUtils.webIntent(getContext(), item.getUrl());
    }

    @Click
    void mapClicked() {
        // Coordinates are passed with y before x, the same order showMapa uses.
        IxnorioUtils.routeIntent(getActivity(), item.getTitle(), y,x);
    }

    @UiThread
    void showMapa() {
        map.setVisibility(View.VISIBLE);
        // For example, y = -20.3 and x = -40.3 give "-20.3,-40.3", which is put into the
        // staticMapUrl format string.
        String coords = y + "," + x;
        String mapUrl = String.format(staticMapUrl, coords);
        // This runs later on the main thread, so the fragment may be detached by then; in that
        // case the image load is skipped.
        if (getActivity() != null) {
            Glide.with(getActivity()).load(mapUrl).into(map);
        }

    }

    @UiThread
    void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @UiThread
    void doneProgress() {
        progress.setVisibility(View.GONE);
    }

    @UiThread
    void showMore() {
        // Reached on every path through getLocalizacao, whether or not a map was found.
        buttonsMore.setVisibility(View.VISIBLE);
    }

}
