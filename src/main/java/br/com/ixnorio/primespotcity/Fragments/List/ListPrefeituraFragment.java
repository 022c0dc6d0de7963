/*
 * Lists city-hall entries as round-thumbnail rows loaded from restApi.getPrefeituraList, opening
 * each clicked item in a new activity.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListPrefeituraFragment extends ListFragment {

    /**
     * Filled from R.string.prefeitura during injection and shown as the title.
     */
    @StringRes
    String prefeitura;

    public String getTitle() {
        return this.prefeitura;
    }

    public String getSubtitle() {
        return "";
    }

    public ListPrefeituraFragment(){
        super();
        // These fields are set in the constructor, before onCreate and injection run, so the base
        // class reads them from its own lifecycle code.
        this.contentType = ContentType.PREFEITURA;
        this.hasThumbnail = true;
        // Placeholder image for a row whose thumbnail is not yet loaded.
        this.placeHolderRes = R.drawable.ic_person;
        this.itemRowRes = R.layout.list_content_item_round;
        this.backgroundRes = R.drawable.bg_prefeitura;
    }
    GenericListModel getList() {
        return restApi.getPrefeituraList();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        this.openDetailsInNewActivity(item);
    }

}
