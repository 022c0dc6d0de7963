/*
 * Shows the details of a service item received as a fragment argument. It fills the title and
 * text, then shows either the main image or the fallback from imageIsNull. When the item has
 * gallery photos, it also places a nested GalleryFragment inside gallery_fragment_root. The click
 * handlers pass the String tag of the tapped view to a web, e-mail or phone intent, so each
 * clickable view must carry its link as that tag.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemServico;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_details_servico)
public class DetailsServicoFragment extends DetailsMediaFragment {

    {
        // Set in an instance initializer, so contentType already holds the service type when
        // construction ends, before any lifecycle callback reads it.
        contentType = ContentType.SERVICOS;
    }

    /**
     * Filled from the "servico" argument; setupServico dereferences it without a check, so the
     * fragment must be built with this argument.
     */
    @FragmentArg ItemServico servico;

    @ViewById LinearLayout gallery_fragment_root;
    @ViewById TextView title;
    @ViewById TextView text;

    @Override
    void init() {
        setTitle("Serviço");
        setupServico();
    }

    void setupServico() {
        IxnorioUtils.setTextView(servico.getTitle(), title);
        IxnorioUtils.setTextView(servico.getTexto(), text);

        // Only an empty string picks the fallback; getImage() is called without a null check.
        if (!servico.getImage().isEmpty()) {
            IxnorioUtils.setImageWithProgressiveJpeg(image, servico.getImage());
        } else {
            imageIsNull();
        }

        ArrayList<GalleryImage> galeria = servico.getGaleriaFotos();
        // Without photos, the gallery root keeps whatever visibility the layout gives it.
        if (galeria != null  && !galeria.isEmpty()) {
            gallery_fragment_root.setVisibility(View.VISIBLE);
            GalleryFragment galleryFragment = GalleryFragment_.builder()
                    .photoGallery(galeria)
                    .build();
            // The child fragment manager ties the gallery to this fragment's lifecycle, and
            // replace swaps out any gallery already in the container instead of stacking a second
            // one.
            FragmentManager manager = getChildFragmentManager();
            manager.beginTransaction().replace(R.id.gallery_fragment_root, galleryFragment).commit();

        }

    }

    /**
     * The three link views share this handler; the cast requires each view's tag to be a String,
     * and any other tag type throws ClassCastException.
     */
    @Click({R.id.twitter, R.id.facebook, R.id.site})
    public void linkClicked(View view) {
        IxnorioUtils.webIntent(getActivity(), ((String) view.getTag()));
    }

    @Click
    public void emailClicked(View view) {
        IxnorioUtils.emailIntent(getActivity(), ((String) view.getTag()));
    }

    @Click
    public void telefoneClicked(View view) {
        IxnorioUtils.phoneIntent(getActivity(), ((String) view.getTag()));
    }


}
