/*
 * Lists transport categories and picks between two modes using the ponto_vitoria boolean resource.
 * When it is true, the list is two fixed entries, and a tap starts the bus or taxi map activity
 * matched by title. Otherwise the list comes from restApi, and a tap opens the line list for that
 * category. An info button is shown only when the contact text is not empty, and it opens a dialog
 * with that text.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.ixnorio.primespotcity.Activities.Servicos.MapaOnibusActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.MapaTaxiActivity_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTransportes;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import java.util.Arrays;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list_categorias_transportes)
public class ListCategoriaTransporteFragment extends ListFragment {
    @StringRes
    String transportes;
    @StringRes
    String infoContatoTransportes;

    @ViewById
    ImageView btnInfo;

    @Override
    public String getTitle() {
        return transportes;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    public ListCategoriaTransporteFragment() {
        contentType = ContentType.CATEGORIAS_TRANSPORTES;
        hasThumbnail = false;
        itemRowRes = R.layout.list_content_item;
        backgroundRes = R.drawable.bg_transporte;
    }

    @Override
    void init() {
        super.init();

        if(infoContatoTransportes != null && !infoContatoTransportes.isEmpty()) {
            btnInfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    GenericListModel getList() {
        // The flag is read on every call. The true branch builds its two-item list locally and
        // makes no request.
        return getResources().getBoolean(R.bool.ponto_vitoria) ?
                new GenericListModel<>().setItens(Arrays.asList(new ItemCategoriaTransportes("Ônibus"), new ItemCategoriaTransportes("Taxi")))
                : restApi.getTransporteList();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        if(getResources().getBoolean(R.bool.ponto_vitoria)) {
            // Titles are matched against the exact literals used in getList, so changing one of
            // them without the other leaves that tap doing nothing.
            if (item.getTitle().equals("Ônibus")) {
                MapaOnibusActivity_.intent(this).start();
            } else if (item.getTitle().equals("Taxi")) {
                MapaTaxiActivity_.intent(this).start();
            }
        } else {
            Log.d("LIST_CATEGRIA", "onListItemClicked: ");
            // The cast assumes every item from getTransporteList is an ItemCategoriaTransportes.
            replaceFragmentWithSublist(
                    ListLinhasTransporteFragment_.builder()
                            .categoriaTransportes((ItemCategoriaTransportes) item).build());
        }
    }

    @Click
    void btnInfoClicked() {
        // The neutral button has no listener, so pressing OK only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(infoContatoTransportes)
                .setNeutralButton("OK", null)
                .show();
    }
}
