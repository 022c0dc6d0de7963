/*
 * Shows a horizontal strip of gallery images passed in as a fragment argument. Tapping an image
 * opens the full GalleryActivity_ at that position. The REST client gets its error handler after
 * injection and its root URL once the views exist.
 */
package br.com.ixnorio.primespotcity.Fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.ixnorio.primelanlib.Gallery.GalleryActivity_;
import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primespotcity.Adapters.MediaGalleryAdapter;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Views.MyItemClickSupport;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;
import org.lucasr.twowayview.widget.TwoWayView;

@EFragment(R.layout.fragment_gallery)
public class GalleryFragment extends Fragment {

    @ViewById
    TwoWayView horizontalList;

    MediaGalleryAdapter adapter;

    @RestService
    RestApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    @FragmentArg
    ArrayList<GalleryImage> photoGallery;

    @FragmentArg
    Integer mediaListId;

    @AfterInject
    void afterInject() {
        // Runs after injection and before @AfterViews, so the handler is in place before init sets
        // the root URL.
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @AfterViews
    public void init() {
        // The root URL is set again each time the views are built, taken from the ws_url resource.
        restApi.setRootUrl(getString(R.string.ws_url));

        // Keeps this fragment instance across configuration changes, so its fields stay set when
        // the activity is recreated.
        setRetainInstance(true);

        final MyItemClickSupport itemClick = MyItemClickSupport.addTo(horizontalList);

        horizontalList.setHapticFeedbackEnabled(true);
        horizontalList.setItemAnimator(new DefaultItemAnimator());
        itemClick.setOnItemClickListener(new MyItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Reads adapter when a click happens, not when the listener is made. That works
                // because the adapter is assigned below, before any item can be clicked.
                GalleryActivity_.intent(getActivity())
                        .galleryImageList(adapter.getGalleryImageList())
                        .position(position).start();
            }
        });

        // A missing argument becomes an empty list, so the adapter always gets a non-null list and
        // the strip just shows nothing.
        if (photoGallery == null) {
            photoGallery = new ArrayList<>();
        }

        adapter = new MediaGalleryAdapter(getActivity(), photoGallery);
        horizontalList.setAdapter(adapter);
    }
}
