/*
 * Lists the places of one subcategory, taken from the subcategoria fragment argument. The
 * constructor configures the inherited list: content type, no thumbnails, the row layout, the
 * background, and both the search and map menus. getList wraps the subcategory's places in a
 * GenericListModel. Tapping an item opens its details. mapAction replaces this list with a map
 * fragment built from the same category and subcategory.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import br.com.ixnorio.primespotcity.Fragments.Map.LocalMapFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemSubcategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListLocalFragment extends ListFragment {

    /**
     * Passed on to the map fragment by mapAction.
     */
    @FragmentArg
    ItemCategoriaLocal categoria;
    /**
     * Required: getTitle, getList and mapAction all use it, so it must be supplied as an argument.
     */
    @FragmentArg
    ItemSubcategoriaLocal subcategoria;

    @StringRes
    String locais;

    @Override
    public String getTitle() {
        return subcategoria.getNome();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    public ListLocalFragment(){
        contentType      = ContentType.LOCAIS;
        hasThumbnail     = false;
        itemRowRes = R.layout.list_content_item;
        backgroundRes    = R.drawable.bg_locais;
        // Enables the map menu, whose selection leads to mapAction.
        showSearchMenu   = true; showMapMenu = true;
    }

    @Override
    GenericListModel getList() {
        // A new model is built on each call from the subcategory's places, without any network
        // request.
        return new GenericListModel<>().setItens(subcategoria.getLocais());
    }

    @Override
    public void onListItemClicked(ListItem item) {
        openDetailsInNewActivity(item);
    }

    @Override
    void mapAction() {
        // Carries both arguments over so the map shows the same selection; the list is replaced by
        // the map fragment via the inherited helper.
        replaceFragmentWithSublist(LocalMapFragment_.builder().selectedCat(categoria).selectedSubCat(subcategoria).build());
    }
}
