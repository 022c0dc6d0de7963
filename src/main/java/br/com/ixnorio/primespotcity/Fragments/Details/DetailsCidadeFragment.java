/*
 * Shows one city passed in as the cidade argument. init sets the title to the city's title, and
 * setupCidade then fills the page section by section from the city's fields. The details HTML goes
 * into a WebView. The image loads, or imageIsNull handles its absence. The audio box shows only
 * with an audio URL, a static map image is built from the coordinates, and a non-empty photo list
 * becomes a child gallery fragment. Tapping the map opens a route to the city.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCidade;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Fragmento que aparece nos detalhes de uma cidade;
 */
@EFragment(R.layout.fragment_details_cidade)
public class DetailsCidadeFragment extends DetailsMediaFragment {
    /**
     * These sections are only ever set VISIBLE here, so when data is missing they keep whatever
     * visibility the layout gives them.
     */
    @ViewById
    LinearLayout gallery_fragment_root, map_root;
    @ViewById
    ImageView map;
    /**
     * Pattern from resources that String.format fills with the "lat,lng" string.
     */
    @StringRes
    String staticMapUrl;
    @FragmentArg
    ItemCidade cidade;
    @ViewById
    WebView text;

    /**
     * Marks this screen as ContentType.CIDADE through the inherited contentType field, before any
     * lifecycle callback runs.
     */
    public DetailsCidadeFragment() {
        contentType = ContentType.CIDADE;
    }

    @Override
    void init(){
        // cidade comes from the fragment arguments; init expects it to be present.
        setTitle(cidade.getTitle());
        setupCidade();
    }

    @SuppressWarnings("ConstantConditions")
    void setupCidade(){

        IxnorioUtils.setWebView(cidade.getDetalhes(), text);

        //Propaga imagem--
        if(!cidade.getImage().isEmpty()) {
            IxnorioUtils.setImageWithProgressiveJpeg(image, cidade.getImage());
        }
        else {
            // With an empty image string the inherited imageIsNull handles the missing picture
            // instead of a load.
            imageIsNull();
        }

        //Propaga audio--
        if(cidade.getAudio()!=null){
            audioBox.setVisibility(View.VISIBLE);
            initializeAudio(Uri.parse(cidade.getAudio()));
        }
        else {
            //noinspection ConstantConditions
            audioBox.setVisibility(View.GONE);
        }

        //Propaga mapa--
        if( cidade.getLatitude() != null && cidade.getLongitude() != null ) {
            map_root.setVisibility(View.VISIBLE);
            // For latitude -23.5 and longitude -46.6, coords becomes "-23.5,-46.6", which
            // String.format then places into the staticMapUrl pattern.
            String coords = cidade.getLatitude() + "," + cidade.getLongitude();
            map.setVisibility(View.VISIBLE);
            String mapUrl = String.format(staticMapUrl, coords);
            // Glide, bound to this fragment's lifecycle, loads the map image into the ImageView
            // without blocking.
            Glide
                    .with(this)
                    .load(mapUrl)
                    .into(map);
        }

        //Propaga galeria--
        ArrayList<GalleryImage> galeria = cidade.getGaleriaFotos();
        if(galeria!=null && !galeria.isEmpty()){
            gallery_fragment_root.setVisibility(View.VISIBLE);
            GalleryFragment galleryFragment = GalleryFragment_
                    .builder()
                    .photoGallery(galeria)
                    .build();
            FragmentManager fragmentManager = getChildFragmentManager();
            // replace in the child fragment manager swaps out any gallery already in the container
            // rather than stacking a second one.
            fragmentManager.beginTransaction().replace(R.id.gallery_fragment_root, galleryFragment).commit();
        }

    }

    @Click
    public void mapClicked(){
        // Called on a tap of the map view; passes the city name and coordinates to routeIntent.
        IxnorioUtils.routeIntent(getActivity(), cidade.getNome(), cidade.getLatitude(), cidade.getLongitude());
    }

}
