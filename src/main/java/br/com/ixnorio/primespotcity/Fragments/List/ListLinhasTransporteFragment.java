/*
 * Lists the transport lines of a single category that is passed in as a fragment argument. The
 * constructor sets the content type, the background drawable and the search menu flag before the
 * inherited list logic runs. getList wraps the category's lines in a GenericListModel, the toolbar
 * title is the category name, and tapping an item opens its details in a new activity.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.util.Log;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTransportes;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListLinhasTransporteFragment extends ListFragment {

    /**
     * Required: getTitle and getList dereference it, so a fragment created without this argument
     * throws NullPointerException.
     */
    @FragmentArg
    ItemCategoriaTransportes categoriaTransportes;

    @StringRes
    String transportes;

    @Override
    public String getTitle() {
        return categoriaTransportes.getNome();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    public ListLinhasTransporteFragment(){
        contentType = ContentType.TRANSPORTES;
        backgroundRes = R.drawable.bg_transporte;
        showSearchMenu = true;
    }

    @Override
    GenericListModel getList() {
        Log.d("LIST_LINHAS", "getList: ");
        // Builds a new model on each call straight from the category's lines; no network request
        // is involved here.
        return new GenericListModel<>().setItens(categoriaTransportes.getLinhas());
    }

    @Override
    public void onListItemClicked(ListItem item) {
        openDetailsInNewActivity(item);
    }
}
