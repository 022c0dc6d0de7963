/*
 * Hosts one content section chosen by the screenTitle extra, which is matched against section
 * titles from string resources to pick a list fragment. The chosen fragment goes into contentFrame
 * with a back-stack entry, and a back-stack listener finishes the activity once that stack
 * empties, so backing out of the first fragment closes the screen. The esic section requires
 * login: without it LoginActivity is started for a result, and onResult re-runs selectScreen when
 * login succeeds. The login title and any unmatched title close the screen without adding a
 * fragment.
 */
package br.com.ixnorio.primespotcity.Activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import br.com.ixnorio.primespotcity.Fragments.List.ListCategoriaLocalFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListCategoriaTransporteFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListCategoriaTurismoFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListCidadeFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListEventosFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListGabineteFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListNoticiasFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListPrefeituraFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListProjetoFragment_;
import br.com.ixnorio.primespotcity.Fragments.List.ListServicoFragment_;
import br.com.ixnorio.primespotcity.Fragments.eSic.TicketsFragment_;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_content)
public class ContentActivity extends AppCompatActivity {

    @App
    PrimeApplication application;

    /**
     * Request code tying the login started for the esic section to onResult.
     */
    private static final int ESIC_REQUEST_CODE = 1048;

    /**
     * Must be supplied by the caller: selectScreen calls equals on it, so a missing extra throws.
     */
    @Extra
    String screenTitle;

    @ViewById
    FrameLayout contentFrame;

    // titulos das secoes, obtidos dos recursos de string
    @StringRes
    String cidade, prefeitura, noticias, locais, eventos, servicos, projetos, transportes, gabineteOnline, turismo, esic, menuMais, helpluz, login;

    @AfterViews
    void init() {

        // Every fragment shown here is added with addToBackStack, so a count of zero means the
        // user has popped the last one and nothing is left to show.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            finish();
                        }
                    }
                }
        );

        selectScreen(screenTitle);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Installs the given toolbar as the action bar with an up arrow, whose clicks reach
     * homeSelected.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        // Treated like back: it pops the current fragment, and popping the last one triggers the
        // back-stack listener that finishes the activity.
        onBackPressed();
    }

    /**
     * Compares sectionName with each title resource in turn and builds the matching fragment;
     * titles that exist as resources but have no branch here, such as menuMais and helpluz, fall
     * to the final else and finish the activity.
     */
    public void selectScreen(final String sectionName) {

        Fragment f; // fragment da seção

        if (sectionName.equals(cidade)) {
            f = ListCidadeFragment_.builder().build();
        } else if (sectionName.equals(prefeitura)) {
            f = ListPrefeituraFragment_.builder().build();
        } else if (sectionName.equals(noticias)) {
            f = ListNoticiasFragment_.builder().build();
        } else if (sectionName.equals(locais)) {
            f = ListCategoriaLocalFragment_.builder().build();
        } else if (sectionName.equals(eventos)) {
            f = ListEventosFragment_.builder().build();
        } else if (sectionName.equals(servicos)) {
            f = ListServicoFragment_.builder().build();
        } else if (sectionName.equals(projetos)) {
            f = ListProjetoFragment_.builder().build();
        } else if (sectionName.equals(transportes)) {
            f = ListCategoriaTransporteFragment_.builder().build();
        } else if (sectionName.equals(gabineteOnline)) {
            f = ListGabineteFragment_.builder().build();
        } else if (sectionName.equals(turismo)) {
            f = ListCategoriaTurismoFragment_.builder().build();
        } else if (sectionName.equals(esic)) {
            // Returns before replaceFragment, so nothing is shown until onResult learns whether
            // login succeeded.
            if (application.isLoggedIn()) {
                f = TicketsFragment_.builder().build();
            } else {
                LoginActivity_.intent(this).startForResult(ESIC_REQUEST_CODE);
                return;
            }
        } else if (sectionName.equals(login)) {
            // The login section only opens LoginActivity and adds no fragment here, so this screen
            // closes.
            LoginActivity_.intent(this).start();
            finish();
            return;
        } else {
            finish();
            return;
        }

        replaceFragment(f);

    }

    /**
     * On RESULT_OK selectScreen runs again with esic and rechecks isLoggedIn, so if login did not
     * take effect LoginActivity is simply started again; any other result closes the screen.
     */
    @OnActivityResult(ESIC_REQUEST_CODE)
    void onResult(int resultCode) {
        if(resultCode == RESULT_OK) {
            selectScreen(esic);
        } else {
            finish();
        }
    }

    /**
     * Runs on the UI thread; replace swaps out whatever is in content_frame, and the back-stack
     * entry is what lets the listener set up in init close the activity when back pops it.
     */
    @UiThread
    public void replaceFragment(Fragment f) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, f);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
