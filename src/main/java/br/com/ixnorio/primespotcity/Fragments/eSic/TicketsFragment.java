/*
 * Shows the current user's Ocorrencia list and opens a new-ticket or detail screen from it. After
 * injection, restApi gets its root URL and error handler. After views are bound, init starts
 * getData on a background thread, which fetches the list for the user's id and then fills the
 * adapter on the UI thread or shows the empty text. onResume rebuilds the adapter when needed and
 * rebinds it. Menu and item clicks swap fragments through ContentActivity.replaceFragment.
 */
package br.com.ixnorio.primespotcity.Fragments.eSic;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightListView;
import br.com.ixnorio.primespotcity.Activities.ContentActivity;
import br.com.ixnorio.primespotcity.Adapters.MyBaseAdapterHelper;
import br.com.ixnorio.primespotcity.Adapters.MyQuickAdapter;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Esic.Ocorrencia;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_esic)
@OptionsMenu(R.menu.menu_esic)
public class TicketsFragment
        extends Fragment {
    @ViewById
    ExpandableHeightListView listView;
    @ViewById
    TextView emptyElement;
    @ViewById
    Toolbar toolbar;
    @ViewById
    LinearLayout extraInfo;
    @App
    PrimeApplication application;
    @StringRes
    String ocorrenciasInfoExtraLink;
    @RestService
    RestApi restApi;
    @Bean
    MyErrorHandler myErrorHandler;

    /**
     * Last loaded records. populateAdapter clears and refills this list before copying it into the
     * adapter.
     */
    ArrayList<Ocorrencia> itemsList = new ArrayList<>();
    MyQuickAdapter<Ocorrencia> adapter;

    @AfterInject
    void afterInject() {
        // Both settings must be in place before getData issues its first request.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @AfterViews
    void init() {
        // The instance survives configuration changes, so itemsList is kept while views are
        // rebound; the adapter is made anew for the new activity.
        setRetainInstance(true);
        listView.setExpanded(true);
        ((ContentActivity) getActivity()).setToolbar(toolbar);
        listView.setEmptyView(emptyElement);
        getData();

        // The extra-info row is made visible only when the link string is non-null and non-empty.
        // Otherwise it keeps its layout visibility.
        if (ocorrenciasInfoExtraLink != null && !ocorrenciasInfoExtraLink.isEmpty())
            extraInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getActivity().getString(R.string.esic));
        // With REUSE propagation, setupAdapter runs inline on the main thread, so adapter is
        // non-null by the next line.
        setupAdapter();
        listView.setAdapter(adapter);
    }

    @OptionsItem
    void menuAddSelected() {
        //Abrir tela para abrir um novo ticket
        NewTicketFragment frag = new NewTicketFragment_.FragmentBuilder_().build();

        replaceFragmentWithSublist(frag);
    }


    @Background
    void getData(){
        showProgress();
        // Blocking call on the background thread. A null result is treated as no data and leads to
        // the empty text.
        ArrayList<Ocorrencia> list = restApi.getOcorrenciasList(application.getUsuario().getId());
        // Clears the loading text before results are shown.
        stopRefresh();
        if(list != null)
            populateAdapter(list);
        else
            setEmptyText();
    }

    /**
     * Runs 100 ms later, and only if the view is still bound.
     */
    @UiThread(delay = 100, propagation = UiThread.Propagation.REUSE)
    void setEmptyText(){
        if (emptyElement != null)
            emptyElement.setText(R.string.no_content_to_show);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setLoadingText(){
        emptyElement.setText(R.string.refreshing_content);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void clearEmptyText() {
        if (emptyElement != null)
            emptyElement.setText("");
    }

    @Override
    public void onStop() {
        stopRefresh();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // The adapter inflates its rows with the activity it was made with, which is going.
        adapter = null;
        super.onDetach();
    }

    /**
     * Empties the list and adapter, then reloads. clearAdapter does nothing if no adapter exists
     * yet.
     */
    public void onRefresh(){
        clearAdapter();
        getData();
    }

    /**
     * Dropped when the fragment is detached by the time it would run on the UI thread.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showProgress(){
        setLoadingText();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void stopRefresh(){
        clearEmptyText();
    }

    void clearAdapter(){
        if (adapter != null){
            itemsList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateAdapter(ArrayList<Ocorrencia> list){
        itemsList.clear();
        // An empty list sets the empty text but still falls through, so the adapter ends up
        // cleared with no rows.
        if(list.isEmpty())
            setEmptyText();

        itemsList.addAll(list);

        // Recreates the adapter if onDetach dropped it, and runs inline because this method is
        // already on the UI thread.
        setupAdapter();
        adapter.clear();
        adapter.addAll(itemsList);
        if (listView != null)
            listView.setAdapter(adapter);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setupAdapter() {
        // Created once per activity and reused across onResume and reloads. Example row: id 42
        // shows "Solicitação #42".
        if (adapter == null){
            adapter = new MyQuickAdapter<Ocorrencia>(getActivity(), R.layout.esic_ticket_row) {
                @Override
                protected void convert(MyBaseAdapterHelper helper, Ocorrencia item) {
                    helper.setText(R.id.ticket_number, "Solicitação #"+item.getId());
                    helper.setText(R.id.ticket_date, "Aberta dia " + IxnorioUtils.getDateAsString(item.getData()));
                }
            };
        }
    }

    @ItemClick
    public void listViewItemClicked(Ocorrencia ocorrencia) {
        // The clicked Ocorrencia is passed as a fragment argument to the detail screen.
        replaceFragmentWithSublist(new DetailsTicketFragment_.FragmentBuilder_().ocorrencia(ocorrencia).build());
    }

    public void replaceFragmentWithSublist(Fragment fragment) {
        ((ContentActivity) getActivity()).replaceFragment(fragment);
    }

    @Click
    void btnExtraClicked(){
        // Opens the configured link using the current activity.
        IxnorioUtils.webIntent(getActivity(), ocorrenciasInfoExtraLink);
    }
}
