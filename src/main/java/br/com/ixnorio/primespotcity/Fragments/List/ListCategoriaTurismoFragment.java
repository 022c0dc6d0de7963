/*
 * Shows the tourism category list together with a photo of the day. getList asks the REST API for
 * tourism info and keeps only the first entry, storing its category list, photo URL and photo
 * credit in fields. It returns the categories wrapped in a GenericListModel. init runs once views
 * are bound: it sends analytics hits, reveals the tourism buttons and draws the photo through
 * showFotoDoDia, which runs on the UI thread. Tapping a category, or the tourist-information
 * button, opens a sub-list that carries the same photo URL and credit. The maps button opens a PDF
 * bundled with the app.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import br.com.ixnorio.primespotcity.Activities.PDFActivity_;
import br.com.ixnorio.primespotcity.Activities.Servicos.FotoDiaActivity_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTurismo;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.Models.Vitoria.TurismoInfo;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list)
public class ListCategoriaTurismoFragment extends ListFragment{
	
	@App
	PrimeApplication app;

	@ViewById
	LinearLayout btnsTurismo;

	/**
	 * Set only by getList. It stays null until a fetch returns data, and while it is null getList
	 * returns null.
	 */
	ArrayList<ItemCategoriaTurismo> categoriasTurismo;

	/**
	 * Starts empty so that init can call showFotoDoDia before any fetch. getList overwrites these
	 * values, and they are passed on to sub-lists and to the full-screen photo.
	 */
	String imageUrl = "";
	String imageCredit = "";
	String title;


	public ListCategoriaTurismoFragment(){
		contentType = ContentType.TURISMO;
		title = "Turismo";
	}


	@Override
	void init(){
		super.init();

		app.tracker.setScreenName("Turismo");
		app.tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Send an event hit with the params category "OpenFragment", action "Turismo" and the app version
		app.tracker.send(new HitBuilders.EventBuilder().
								setCategory("OpenFragment").
								setAction("Turismo").
								setLabel("v2.2.5").
								build());
		Log.d("TURISMO", "init: send tracker event");

		// Only this fragment shows this bar; ListCidadeFragment never binds or touches it.
		btnsTurismo.setVisibility(View.VISIBLE);
		// Draws with whatever the fields hold at this moment. On the first init they are empty; if
		// the view is rebuilt after a fetch, they hold the last fetched photo.
		showFotoDoDia(imageUrl, imageCredit);
	}


	@Override
	GenericListModel getList() {
		restApi.setRootUrl("http://www.vitoria.es.gov.br");
		// Only element 0 of the response is used. Its category list and photo fields replace any
		// earlier ones.
		ArrayList<TurismoInfo> turismoInfo = restApi.getTurismoInfo();
		if(turismoInfo != null && !turismoInfo.isEmpty()){
			categoriasTurismo = turismoInfo.get(0).getListaTurismos();
			imageUrl = turismoInfo.get(0).getFotoUrl();
			imageCredit = turismoInfo.get(0).getFotoCredito();
			// showFotoDoDia is marked @UiThread, so this call is posted to the main thread instead
			// of touching views on the calling thread.
			showFotoDoDia(imageUrl, imageCredit);
		} else {
			// On a null or empty response the fields keep their earlier values. A failed refresh
			// therefore still returns the last category list, if one was ever loaded.
			Log.d("TURISMO", "getTurismos: null");
		}

		// Returns null only while no category list has ever been stored.
		return categoriasTurismo != null ? new GenericListModel<>().setItens(categoriasTurismo) : null;
	}

	@UiThread
	void showFotoDoDia(String urlFoto, String creditoFoto){

		// Skips everything when the fragment is detached, because Glide.with and the photo intent
		// both need an activity.
		if(getActivity() != null) {

			Glide.with(getActivity())
					.load(urlFoto)
					.asBitmap()
					.centerCrop()
					.placeholder(backgroundRes)
					.into(background);

			creditosFoto.setVisibility(View.VISIBLE);

			// The listener reads the fields, not the parameters, so a tap opens whatever photo is
			// current at tap time.
			creditosFoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FotoDiaActivity_.intent(getActivity())
							.imageUrl(imageUrl)
							.imageCredit(imageCredit)
							.start();
				}
			});
		}
	}

	@Override
	public void onListItemClicked(ListItem item) {
		Log.d("TURISMO", "onListItemClicked: " + item.getTitle());
		// The cast holds because the list is built from ItemCategoriaTurismo objects in getList.
		replaceFragmentWithSublist(ListTurismoFragment_.builder()
				.item((ItemCategoriaTurismo) item)
				.imageUrl(imageUrl)
				.imageCredit(imageCredit)
				.build()
		);
	}


	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Click
	void infoTuristicasClicked(){
		// Looks the category up by its title, ignoring case. Only the first match is opened, and
		// nothing happens if no item matches, for example before the list has loaded.
		for (ListItem listItem : itemsList){
			if(listItem.getTitle().equalsIgnoreCase("Informações Turísticas")){
				replaceFragmentWithSublist(ListTurismoFragment_.builder()
						.item((ItemCategoriaTurismo) listItem)
						.imageUrl(imageUrl)
						.imageCredit(imageCredit)
						.build()
				);
				break;
			}
		}
	}

	@Click
	void mapasTurismoClicked(){
		// The map is a PDF shipped in the app's assets, so it opens without a network fetch.
		PDFActivity_.intent(getActivity())
				.assetName("mapa_turismo_vitoria.pdf")
				.titulo("Pontos Turísticos de Vitória")
				.start();
	}
}
