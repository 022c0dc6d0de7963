/*
 * Shows the contents of one place category passed in as a fragment argument: its subcategories
 * when that list is not null, or else its places. Tapping a subcategory replaces this screen with
 * a ListLocalFragment for that subcategory. Tapping a place opens its details in a new activity.
 * The map menu replaces the screen with a map filtered to the same category.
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
public class ListSubcategoriaLocalFragment extends ListFragment {
    @StringRes String locais;
    /**
     * Must be supplied through the builder; getTitle, getList, mapAction and item clicks all
     * dereference it.
     */
    @FragmentArg
    ItemCategoriaLocal categoria;

    @Override
    public String getTitle() {
        return categoria.getNome();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    public ListSubcategoriaLocalFragment() {
        // Rows use list_content_item without thumbnails, and only the map menu is enabled.
        this.contentType = ContentType.CATEGORIAS_SUBLOCAIS;
        this.hasThumbnail = false;
        this.itemRowRes = R.layout.list_content_item;
        this.backgroundRes = R.drawable.bg_locais;
        this.showMapMenu = true;
    }

    @Override
    void mapAction() {
        replaceFragmentWithSublist(LocalMapFragment_.builder().selectedCat(categoria).build());
    }

    @Override
    GenericListModel getList() {
        // Only a null subcategory list falls back to places; a non-null empty list shows an empty
        // list of subcategories.
        return categoria.getSubcategorias() != null ? new GenericListModel<>().setItens(categoria.getSubcategorias()) : new GenericListModel<>().setItens(categoria.getLocais());
    }

    @Override
    public void onListItemClicked(ListItem item) {
        // Same test as getList, so a tapped item has the type that mode produced, either
        // ItemSubcategoriaLocal or a place.
        if(categoria.getSubcategorias() != null) {
            replaceFragmentWithSublist(ListLocalFragment_.builder().categoria(categoria).subcategoria((ItemSubcategoriaLocal) item).build());
        } else {
            // Sets the content type to LOCAIS before opening details. It is not reset afterwards,
            // so it stays LOCAIS for the rest of this fragment's life.
            contentType = ContentType.LOCAIS;
            openDetailsInNewActivity(item);
        }
    }
}
