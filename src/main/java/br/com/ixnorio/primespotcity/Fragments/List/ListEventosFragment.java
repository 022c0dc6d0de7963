/*
 * Shows the events list: it gives the inherited list fragment the events content type, its
 * background drawable, a title from a string resource and an empty subtitle. The list comes from
 * restApi, and a tapped item opens its details in a new activity.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListEventosFragment extends ListFragment {

    @StringRes
    String eventos;

    @Override
    public String getTitle() {
        return eventos;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * These run in the constructor, so both fields are set before any lifecycle callback of the
     * inherited fragment can read them.
     */
    public ListEventosFragment() {
        contentType = ContentType.EVENTOS;
        backgroundRes = R.drawable.bg_eventos;
    }

    @Override
    GenericListModel getList() {
        return restApi.getEventoList();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        openDetailsInNewActivity(item);
    }
}
