/*
 * Shows a grid of photos from a social web service and buttons that link to social profiles. After
 * injection the REST client is pointed at the social service. init sets up the toolbar, hides any
 * button whose link string is empty and attaches an empty adapter. getData then fetches the photos
 * in the background, and setData fills the grid on the UI thread. Tapping a photo opens a gallery
 * built from the same data, starting at that position.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.ixnorio.primelanlib.Gallery.GalleryActivity_;
import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.FacebookGraph;
import br.com.ixnorio.primespotcity.Models.FacebookGraph.FacebookData;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_social)
public class SocialActivity extends AppCompatActivity {

    /**
     * Holds the items shown as grid cells; it is created in init before any data arrives.
     */
    QuickAdapter<FacebookData> adapter;

    @ViewById
    Toolbar toolbar;

    @ViewById
    ImageView facebook, twitter, instagram, flickr;

    @ViewById
    GridView gridView;

    /**
     * list keeps the raw items from the last setData call, and images keeps the gallery entries
     * built from them; both stay null until that call.
     */
    ArrayList<FacebookData> list;

    ArrayList<GalleryImage> images;

    @Bean
    MyErrorHandler myErrorHandler;

    @RestService
    RestApi restApi;

    @AfterInject
    void afterInject() {
        // Set after injection, before init calls getData, so the photo request uses the social
        // service root rather than ws_url.
        restApi.setRootUrl(getString(R.string.social_ws));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.social));

        // An empty link string hides its button, so a profile is left out simply by leaving its
        // string blank.
        if(getString(R.string.social_facebook).isEmpty()) facebook.setVisibility(View.GONE);
        if(getString(R.string.social_twitter).isEmpty()) twitter.setVisibility(View.GONE);
        if(getString(R.string.social_instagram).isEmpty()) instagram.setVisibility(View.GONE);
        if(getString(R.string.social_flick).isEmpty()) flickr.setVisibility(View.GONE);

        adapter = new QuickAdapter<FacebookData>(this, R.layout.grid_gallery_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, FacebookData item) {
                // Each cell loads the item's picture URL with Glide, caches every form on disk and
                // center-crops it into the cell.
                Glide.with(SocialActivity.this).load(item.picture).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        centerCrop().
                        into((ImageView) helper.getView(R.id.image));
            }
        };

        gridView.setAdapter(adapter);

        getData();
    }

    @Background
    void getData() {
        FacebookGraph facebookGraph = restApi.getSocialPhotos(100, getString(R.string.facebook_token));

        // A null response or missing data leaves the grid as it is, so setData only ever receives
        // a non-null list.
        if(facebookGraph != null && facebookGraph.data != null) {
            setData(facebookGraph.data);
        }
    }

    @UiThread
    void setData(ArrayList<FacebookData> data) {
        list = data;
        if(data != null) {
            images = new ArrayList<>();

            for (FacebookData img : data) {
                String imageSrc = img.picture;

                if(img.images != null && !img.images.isEmpty()) {
                    // imageSrc takes the first entry of images when there is one and otherwise
                    // keeps the picture URL; picture and name are passed alongside it.
                    imageSrc = img.images.get(0).source;
                }
                images.add(new GalleryImage(imageSrc, img.picture, img.name));
            }

        }
        // The grid is appended to, not replaced, so each call adds its items after those already
        // shown.
        adapter.addAll(data);
    }

    @ItemClick
    public void gridViewItemClicked(int position) {
        // images is null only until setData has run; in that case the tap goes to DialogActivity_
        // with list instead.
        if(images != null) {
            GalleryActivity_.intent(this).galleryImageList(images).position(position).start();
        } else {
            DialogActivity_.intent(this).fotoList(list).position(position).start();
        }
    }

    @Click
    void facebookClicked() {
        // Each social button opens its profile string through IxnorioUtils.webIntent.
        IxnorioUtils.webIntent(this, getString(R.string.social_facebook));
    }

    @Click
    void twitterClicked() {
        IxnorioUtils.webIntent(this, getString(R.string.social_twitter));
    }

    @Click
    void instagramClicked() {
        IxnorioUtils.webIntent(this, getString(R.string.social_instagram));
    }

    @Click
    void flickrClicked() {
        IxnorioUtils.webIntent(this, getString(R.string.social_flick));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
