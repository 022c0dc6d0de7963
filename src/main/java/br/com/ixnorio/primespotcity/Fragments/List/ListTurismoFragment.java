/*
 * Lists the tourist places of one tourism category. It fetches the category's subcategories, then
 * fetches one place per subcategory, and shows each place under its subcategory title with the
 * place's own title as subtitle. A header image and its credit come from the fragment arguments,
 * and tapping the credit icon opens FotoDiaActivity_ with the same URL and credit.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.util.Log;
import android.view.View;

import br.com.ixnorio.primespotcity.Activities.Servicos.FotoDiaActivity_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTurismo;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemSubcategoriaTurismo;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTurismo;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.Models.Vitoria.TurismoSubcategorias;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_list)
public class ListTurismoFragment extends ListFragment {

    @FragmentArg ItemCategoriaTurismo item;
    /**
     * Both strings start empty and stay that way when the fragment is created without them.
     */
    @FragmentArg String imageUrl = "";
    @FragmentArg String imageCredit = "";

    /**
     * Set by getList and read by getSubtitle, so getSubtitle relies on getList having run first.
     */
    TurismoSubcategorias infoSubcategorias;
    ArrayList<ItemSubcategoriaTurismo> subcategoriasTurismo;
    ArrayList<ItemTurismo> turismos;

    public ListTurismoFragment() {
        super();
        // Set in the constructor so the content type is known before any lifecycle callback runs.
        contentType = ContentType.TURISMO;
    }

    @Override
    void init() {
        super.init();
        // The header image is loaded only after the parent's init has finished.
        showFotoDoDia(imageUrl, imageCredit);
    }

    @Override
    GenericListModel getList() {
        // The root is set on every call, so each request below goes to this host whatever root
        // restApi held before.
        restApi.setRootUrl("http://www.vitoria.es.gov.br");
        // One request for the subcategories, then one per subcategory in the loop, so n
        // subcategories cost n + 1 requests; for example, 4 subcategories means 5 calls.
        infoSubcategorias = restApi.getSubcategoriasTurismo(item.getUrl());

        if (infoSubcategorias != null && infoSubcategorias.getConteudos() != null) {
            subcategoriasTurismo = infoSubcategorias.getConteudos();
            turismos = new ArrayList<>();
            for (ItemSubcategoriaTurismo subcategoria : subcategoriasTurismo) {
                ItemTurismo turismo = restApi.getTurismo(item.getUrl(), subcategoria.getId());
                // A failed request gives null, and that place is left out of the list.
                if (turismo == null) continue;
                // Swaps the titles: a place titled X under subcategory Y ends up with title Y and
                // subtitle X.
                turismo.setSubtitulo(turismo.getTitulo());
                turismo.setTitulo(subcategoria.getTitulo());
                turismos.add(turismo);
            }

            // Even when every place request fails, the result is an empty model rather than null.
            return new GenericListModel<ItemTurismo>().setItens(turismos);
        }

        // Null when the subcategory response or its contents list is null.
        return null;
    }

    @Override
    public void onListItemClicked(ListItem item) {
        Log.d("TURISMO", "onListItemClicked: " + item.getTitle());
        openDetailsInNewActivity(item);
    }

    @Override
    public String getTitle() {
        return item.getTitulo();
    }

    @Override
    public String getSubtitle() {
        return infoSubcategorias.getChamada();
    }

    @UiThread
    void showFotoDoDia(String urlFoto, String creditoFoto) {
        // The background view shows backgroundRes until the bitmap arrives, then shows the image
        // center-cropped to fill it.
        Glide.with(getActivity())
                .load(urlFoto)
                .asBitmap()
                .centerCrop()
                .placeholder(backgroundRes)
                .into(background);
        creditosFoto.setVisibility(View.VISIBLE);
        creditosFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields imageUrl and imageCredit, not the method parameters; the two
                // hold the same values when init is the caller.
                FotoDiaActivity_.intent(getActivity())
                        .imageUrl(imageUrl)
                        .imageCredit(imageCredit)
                        .start();
            }
        });
    }
}
