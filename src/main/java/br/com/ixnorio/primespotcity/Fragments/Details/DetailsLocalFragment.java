/*
 * Shows a place's details screen. Once the views are bound, the base class calls init, which sets
 * the action bar title. It then fills the address, the phone, a static map image and a photo
 * gallery from the ItemLocal argument. The map and gallery sections keep their layout's default
 * state unless the place has coordinates or photos. Taps on the map or the phone pass the place's
 * data to the IxnorioUtils intent helpers.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemLocal;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_details_local)
public class DetailsLocalFragment extends DetailsMediaFragment {

    @FragmentArg
    ItemLocal local;

    @ViewById
    TextView endereco, telefone;
    @ViewById
    LinearLayout gallery_fragment_root, map_root;
    @ViewById
    ImageView map;
    @StringRes
    String staticMapUrl;

    public DetailsLocalFragment() {
        super();
        // contentType is a base-class field, and this screen always tags itself CIDADE.
        contentType = ContentType.CIDADE;
    }

    @Override
    void init() {
        setTitle(local.getTitle());
        setupLocal();
    }

    void setupLocal() {
        IxnorioUtils.setTextView(local.getEndereco(), endereco);
        IxnorioUtils.setTextViewParentVisible(local.getTelefone(), telefone);

        // Both coordinates are required; if either is missing, the map section is left as the
        // layout defines it. They are joined as "lat,lng" (-23.5 and -46.6 give "-23.5,-46.6") and
        // put into staticMapUrl with String.format, so that string resource needs one %s-style
        // placeholder.
        if (local.getLatitude() != null && local.getLongitude() != null) {
            map_root.setVisibility(View.VISIBLE);
            String coords = local.getLatitude() + "," + local.getLongitude();
            map.setVisibility(View.VISIBLE);
            String mapUrl = String.format(staticMapUrl, coords);
            Glide.with(this)
                    .load(mapUrl)
                    .into(map);
        }

        final ArrayList<GalleryImage> galeria = local.getGaleriaFotos();
        // A null gallery and an empty gallery both skip the section. replace on the child fragment
        // manager keeps at most one gallery in the container, even if setupLocal runs again.
        if (galeria != null && !galeria.isEmpty()) {
            gallery_fragment_root.setVisibility(View.VISIBLE);
            GalleryFragment galleryFragment = GalleryFragment_.builder()
                    .photoGallery(galeria)
                    .build();

            FragmentManager fragmentManager = getChildFragmentManager();

            fragmentManager.beginTransaction()
                    .replace(R.id.gallery_fragment_root, galleryFragment)
                    .commit();
        }
    }

    @Click
    public void mapClicked() {
        IxnorioUtils.routeIntent(getActivity(), local.getNome(), local.getLatitude(), local.getLongitude());
    }

    @Click
    public void telefoneClicked() {
        // The stored phone is sent unchanged after the "tel:" scheme, so a phone "1234" becomes
        // "tel:1234".
        IxnorioUtils.phoneIntent(getActivity(), "tel:" + local.getTelefone());
    }
}
