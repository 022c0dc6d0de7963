/*
 * Shows an about screen. After the views are bound, it sets up a toolbar with an up button and a
 * blank title and fills in the version text. Its click handlers open the site, the dialer, or a
 * route to the coordinates in Constants through IxnorioUtils.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Constants;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_about_ixnorio)
public class SobreActivity extends AppCompatActivity {

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView sobreVersao;

    @StringRes
    String ixnorioPhone, ixnorioSite;

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title is blank, so the toolbar shows only the up button.
        getSupportActionBar().setTitle("");
    }

    void setVersao() {
        // The version text fills the placeholder in the sobre_versao string resource.
        sobreVersao.setText(getString(R.string.sobre_versao, "1.0.1"));
    }

    @AfterViews
    void init() {
        setToolbar(toolbar);
        setVersao();
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views inflated
        // here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Click
    void siteClicked() {
        IxnorioUtils.webIntent(this, ixnorioSite);
    }

    @Click
    void telefoneClicked() {
        IxnorioUtils.phoneIntent(this, ixnorioPhone);
    }

    @Click
    void enderecoClicked() {
        IxnorioUtils.routeIntent(this, "Acme Labs", Constants.PRIME_LAT, Constants.PRIME_LNG);
    }
}
