/*
 * Shows news categories, each with a switch that subscribes the device to that category's Parse
 * push channel or unsubscribes it. After the views are bound, getCategorias reads the
 * installation's current channels and fetches the categories off the UI thread, and setupAdapter
 * then fills the list on the UI thread. subscribedChannels is the shared list that decides each
 * row's switch state. Toggling a switch sends a background request, and its callback reports the
 * result, rolls the switch back on failure and rereads the channels.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightListView;
import br.com.ixnorio.primespotcity.Adapters.MyBaseAdapterHelper;
import br.com.ixnorio.primespotcity.Adapters.MyQuickAdapter;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.Categoria;
import br.com.ixnorio.primespotcity.R;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.fragment_settings)
public class SettingsActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;

    @RestService
    RestApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    @ColorRes
    int primaryColor, transparent;

    @ViewById
    View notificationSettings;

    @ViewById
    ExpandableHeightListView notificacoesListview;

    MyQuickAdapter<Categoria> adapter;

    @StringRes
    String configuracoes;

    List<String> subscribedChannels;

    @AfterInject
    void afterInject() {
        // Set once injection finishes, so every later call through restApi, including the category
        // request in getCategorias, reports errors through myErrorHandler.
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @CheckedChange
    public void economicCheckboxCheckedChanged(CompoundButton checkbox, boolean isChecked) {}

    @AfterViews
    public void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.Config);
        // The root URL must be set before getCategorias, called below, sends its request.
        restApi.setRootUrl(getString(R.string.ws_url));
        notificacoesListview.setExpanded(true);
        getCategorias();

    }

    @OptionsItem(android.R.id.home)
    public void homeClicked() {
        finish();
    }

    @Background
    void getCategorias() {
        // Reads the channels before the categories arrive, so subscribedChannels is non-null by
        // the time convert checks any row. The result of the request below, which may be null,
        // goes straight to setupAdapter.
        readSubscribedChannels();
        Log.e("subscribed in ", " " + subscribedChannels.toString());
        setupAdapter(restApi.getCategoriasNoticiaList());
    }

    /** Reads the list that convert checks when rows are bound. */
    void readSubscribedChannels() {
        subscribedChannels = ParseInstallation.getCurrentInstallation().getList("channels");
        // When the installation holds no channel list, an empty list is used, so the contains
        // check in convert always has a list to search.
        if (subscribedChannels == null) subscribedChannels = new ArrayList<>();
    }

    @UiThread
    void setupAdapter(List<Categoria> list) {
        Log.e("setup adapter", "aeae");
        // A null or empty response hides the whole notification section instead of showing an
        // empty list.
        if(list == null || list.isEmpty()) {
            notificationSettings.setVisibility(View.GONE);
        } else {
            // The adapter is built once and reused, and later calls append with addAll, so passing
            // the same categories twice would list each of them twice.
            if (adapter == null) {
                adapter = new MyQuickAdapter<Categoria>(this, R.layout.settings_notificacoes_row) {
                    @Override
                    protected void convert(MyBaseAdapterHelper helper, Categoria item) {
                        helper.setText(R.id.name, item.getNome());
                        Switch rowSwitch = helper.getView(R.id.row_switch);
                        // A row is on when the installation's channels contain the category's
                        // normalized channel name, the same name used to subscribe and
                        // unsubscribe.
                        boolean isSubscribed = subscribedChannels.contains(Categoria.normalizedChannelName(item));
                        // Row views can be reused, so the switch is set with its listener
                        // detached; otherwise binding a row would itself send a subscribe or
                        // unsubscribe request.
                        checkNotificacaoWithoutTrigger(rowSwitch, isSubscribed, item);
                    }
                };
            }

            adapter.addAll(list);
            notificacoesListview.setAdapter(adapter);
        }

    }

    /**
     * Sets a switch without sending a request: the old listener is removed, the state is applied,
     * then a new listener for this category is attached. It is used both when rows are bound and
     * to roll back a failed request.
     */
    void checkNotificacaoWithoutTrigger(final CompoundButton rowSwitch, boolean checked, final Categoria categoria) {
        rowSwitch.setOnCheckedChangeListener(null);
        rowSwitch.setChecked(checked);
        rowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCategoriaCheckedChanged(buttonView, isChecked, categoria);
            }
        });
    }

    /**
     * Sends one category's request. On failure the switch returns to !isChecked without starting
     * another request. Either way a toast names the category and the outcome, and the switch is
     * enabled again.
     */
    void onCategoriaCheckedChanged(final CompoundButton buttonView, final boolean isChecked, final Categoria categoria) {
        final SaveCallback saveCallback = new SaveCallback() {
            @Override
            public void done(ParseException e) {
                String statusMsg;
                if(e == null) {
                    statusMsg = "Solicitação ao canal " + categoria.getNome() + " feita com sucesso.";
                } else {
                    e.printStackTrace();
                    checkNotificacaoWithoutTrigger(buttonView, !isChecked, categoria);
                    statusMsg = "Solicitação ao canal " + categoria.getNome() + " falhou. Verifique sua conexão.";
                }
                Toast.makeText(SettingsActivity.this, statusMsg, Toast.LENGTH_SHORT).show();

                // Refreshes the list that convert reads when rows are rebound, once the request
                // has changed the installation's channels.
                readSubscribedChannels();
                buttonView.setEnabled(true);
            }
        };
        // Disabled until saveCallback runs, so the user cannot start a second request for this row
        // while one is pending.
        buttonView.setEnabled(false);

        // isChecked is the switch's new state: on subscribes to the channel, off unsubscribes from
        // it.
        if(isChecked) {
            ParsePush.subscribeInBackground(Categoria.normalizedChannelName(categoria), saveCallback);
        } else {
            ParsePush.unsubscribeInBackground(Categoria.normalizedChannelName(categoria), saveCallback);
        }
    }

    void notificacoesListviewItemClicked(int position) {
        final Categoria item = adapter.getItem(position);
        final View listviewItem = notificacoesListview.getChildAt(position);
        Switch rowSwitch = ((Switch)listviewItem.findViewById(R.id.row_switch));
        listviewItem.setEnabled(false);
        SaveCallback saveCallback = new SaveCallback() {
            @Override
            public void done(ParseException e) {
                listviewItem.setEnabled(true);
                readSubscribedChannels();
                if(e == null) {
                    Log.e("acertou", "aeae");
                } else {
                    e.printStackTrace();
                }
            }
        };
        if(rowSwitch.isChecked()) {
            ParsePush.subscribeInBackground(Categoria.normalizedChannelName(item), saveCallback);
        } else {
            ParsePush.unsubscribeInBackground(Categoria.normalizedChannelName(item), saveCallback);
        }
    }
}
