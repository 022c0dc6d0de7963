package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen of the guard's messages, opened from the drawer. Messages arrive only one at a time, as
 * the alert shown by MainActivity when a push opens it, and none is stored, so there is no list
 * to show here: the screen says so.
 */
@EActivity(R.layout.activity_mensagens_guarda)
public class MensagensGuardaActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView emptyView;

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(R.string.mensagens_guarda);

        emptyView.setText("Nenhuma mensagem da Guarda no momento.");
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
