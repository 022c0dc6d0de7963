/*
 * Shows two tabs, titled Agendar and Consultar, each holding a prebuilt fragment, in a ViewPager
 * linked to a TabLayout. init sets up the toolbar and then calls getServicos. On a background
 * thread, getServicos hides the progress bar, builds both fragments and asks setFragments to
 * attach the pager adapter on the UI thread. The adapter hands out the two fragment fields, so
 * they must be built before setFragments runs, and the call order in getServicos makes sure they
 * are.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Fragments.Agendamento.AgendarServicosFragment;
import br.com.ixnorio.primespotcity.Fragments.Agendamento.AgendarServicosFragment_;
import br.com.ixnorio.primespotcity.Fragments.Agendamento.ConsultarServicosFragment;
import br.com.ixnorio.primespotcity.Fragments.Agendamento.ConsultarServicosFragment_;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_servicos)
public class ServicosActivity extends AppCompatActivity {
    String TAG = "SERVICOS";

    @ViewById
    ViewPager viewPager;

    @ViewById
    TabLayout tab;

    @ViewById
    Toolbar toolbar;

    @ViewById
    ProgressBar progressServicos;

    @ViewById
    ScrollView scroll;

    AgendarServicosFragment agendarServicosFragment;
    ConsultarServicosFragment consultarServicosFragment;

    @AfterViews
    void init () {
        initToolbar();

        getServicos();
    }

    /**
     * The navigation icon closes the activity directly with finish().
     */
    @UiThread
    void initToolbar () {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle(getString(R.string.agendamento));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs off the UI thread; hideView and setFragments are posted back to it, since views may
     * only be changed there.
     */
    @Background
    void getServicos () {
        hideView(progressServicos);

        agendarServicosFragment = AgendarServicosFragment_.builder().build();
        consultarServicosFragment = ConsultarServicosFragment_.builder().build();

        setFragments();
    }

    @UiThread
    void setFragments () {

        // The support fragment manager is used because the pages are support-library fragments.
        viewPager.setAdapter(new AgendamentoPagerAdapter(getSupportFragmentManager()));

        // Tab titles are taken from getPageTitle.
        tab.setupWithViewPager(viewPager);
    }

    //region METODOS UTEIS

    @UiThread
    void showToast (String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @UiThread
    void showView (View view) {
        view.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideView (View view) {
        view.setVisibility(View.GONE);
    }

    //endregion

    //region INTERNAL CLASS

    public class AgendamentoPagerAdapter extends FragmentPagerAdapter {

        public AgendamentoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
         * position yet, so each prebuilt instance is handed out once.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return agendarServicosFragment;
                case 1:
                    return consultarServicosFragment;

                default:
                    return null;
            }
        }

        /**
         * Must match the cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            //Quantidade de Abas
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Agendar";
                case 1:
                    return "Consultar";

                default:
                    return "";
            }
        }
    }

    //endregion
}
