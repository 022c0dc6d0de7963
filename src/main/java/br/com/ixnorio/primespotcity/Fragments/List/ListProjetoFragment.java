/*
 * Lists project entries as plain rows without thumbnails, loaded from restApi.getProjetoList, with
 * the search menu enabled and each clicked item opened in a new activity.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListProjetoFragment extends ListFragment {


    /**
     * Filled from R.string.projetos during injection and returned as the title.
     */
    @StringRes
    String projetos;

    public String getTitle() {
        return this.projetos;
    }

    public String getSubtitle() {
        return "";
    }

    public ListProjetoFragment() {
        super();
        this.contentType = ContentType.PROJETOS;
        // Rows show no thumbnail, so no placeholder drawable is set, unlike the city-hall list.
        this.hasThumbnail = false;
        this.itemRowRes = R.layout.list_content_item;
        this.backgroundRes = R.drawable.bg_projetos;
        // Turns on the search menu item, which the city-hall list leaves at the base class's
        // value.
        this.showSearchMenu = true;
    }

    GenericListModel getList() {
        return restApi.getProjetoList();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        this.openDetailsInNewActivity(item);
    }

}
