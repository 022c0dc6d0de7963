/*
 * List screen for services: the title comes from the servicos string, rows come from
 * restApi.getServicoList(), and the subtitle is empty. A tapped item with tipo 2 opens its link in
 * an external app, and any other item opens its details in a new activity.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.content.Intent;
import android.net.Uri;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemServico;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListServicoFragment extends ListFragment {
    @StringRes String servicos;

    @Override
    public String getTitle() {
        return servicos;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Runs before field setup, so it only sets the type, background and search-menu flag that the
     * base class reads later.
     */
    public ListServicoFragment() {
        this.contentType = ContentType.SERVICOS;
        this.backgroundRes = R.drawable.bg_servicos;
        this.showSearchMenu = true;
    }

    @Override
    GenericListModel getList() {
        return restApi.getServicoList();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        // Casts without checking, so every item in this list must be an ItemServico.
        if (((ItemServico) item).getTipo() == 2) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(((ItemServico) item).getLink()));

            // startActivity throws when no app can handle the URI; the exception is caught and
            // printed, so the tap does nothing instead of crashing.
            try {
                getActivity().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openDetailsInNewActivity(item);
        }
    }
}
