/*
 * Shows the city list: it fetches the list from the REST API, titles it with the cidade string
 * resource over the bg_cidade background, and opens a tapped item in a details activity.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list)
public class ListCidadeFragment extends ListFragment{

	/**
	 * Filled from R.string.cidade during onCreate, so getTitle returns null before then.
	 */
	@StringRes
	String cidade;


	public ListCidadeFragment(){
		contentType = ContentType.CIDADE;
		backgroundRes = R.drawable.bg_cidade;
	}


	@Override
	GenericListModel getList() {
		// Passes the API result through unchanged.
		return restApi.getCityList();
	}

	@Override
	public String getTitle() {
		return cidade;
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public void onListItemClicked(ListItem item) {
		openDetailsInNewActivity(item);
	}
}
