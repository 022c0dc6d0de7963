/*
 * Configures the shared list screen for place categories and supplies its three hooks: the data
 * source, the item tap and the map action. The constructor fills fields inherited from
 * ListFragment, and getList asks restApi for the place list. Both navigation hooks hand a new
 * fragment to replaceFragmentWithSublist: the subcategory list for the tapped category, or the
 * places map.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import br.com.ixnorio.primespotcity.Fragments.Map.LocalMapFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListCategoriaLocalFragment extends ListFragment {
    @StringRes
    String locais;

    @Override
    public String getTitle() {
        return locais;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * The inherited settings, including showMapMenu, are assigned in the constructor, so they are
     * fixed before any lifecycle callback runs.
     */
    public ListCategoriaLocalFragment() {
        contentType = ContentType.CATEGORIAS_LOCAIS;
        hasThumbnail = false;
        placeHolderRes = R.drawable.ic_person;
        itemRowRes = R.layout.list_content_item;
        backgroundRes = R.drawable.bg_locais;
        showMapMenu = true;
    }

    @Override
    GenericListModel getList() {
        return restApi.getLocalList();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        // The cast assumes every item of this list is an ItemCategoriaLocal; any other ListItem
        // subtype would throw ClassCastException here.
        replaceFragmentWithSublist(ListSubcategoriaLocalFragment_.builder().categoria((ItemCategoriaLocal) item).build());
    }

    @Override
    void mapAction() {
        replaceFragmentWithSublist(LocalMapFragment_.builder().build());
    }
}
