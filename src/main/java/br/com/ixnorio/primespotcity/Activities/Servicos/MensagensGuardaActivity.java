/*
 * Lists the guard's stored alerts in two-line rows showing title and time. When there are none, a
 * fixed message is shown instead. The rows are copied from the application once, in init, so
 * alerts that arrive while the screen is open appear only after it is opened again. A tap passes
 * the row's Alerta to GuardaDialog.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Models.Vitoria.Alerta;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen of the guard's messages, opened from the drawer: the alerts the app has received by push
 * (MyFirebaseMessagingService keeps them), the newest first. A tap shows the alert again.
 */
@EActivity(R.layout.activity_mensagens_guarda)
public class MensagensGuardaActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    ListView listView;

    @ViewById
    TextView emptyView;

    /**
     * Injected application object that holds the stored alerts.
     */
    @App
    PrimeApplication application;

    QuickAdapter<Alerta> adapter;

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.mensagens_guarda);

        emptyView.setText("Nenhuma mensagem da Guarda no momento.");
        // With the empty view set, the ListView hides itself and shows this text whenever the
        // adapter has no rows.
        listView.setEmptyView(emptyView);

        // simple_list_item_2 has the ids text1 and text2; here they take the alert's title and
        // time.
        adapter = new QuickAdapter<Alerta>(this, android.R.layout.simple_list_item_2) {
            @Override
            protected void convert(BaseAdapterHelper helper, Alerta alerta) {
                helper.setText(android.R.id.text1, alerta.getTitulo());
                helper.setText(android.R.id.text2, alerta.getHorario());
            }
        };
        // A one-time copy of the stored list into the adapter; later changes to the application's
        // list do not reach this screen.
        adapter.addAll(application.getMensagensGuarda());
        listView.setAdapter(adapter);
    }

    /**
     * AndroidAnnotations passes the adapter's item at the tapped position, so the Alerta arrives
     * already typed.
     */
    @ItemClick
    void listViewItemClicked(Alerta alerta) {
        GuardaDialog.mensagensGuardaDialog(alerta, this).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        finish();
    }
}
