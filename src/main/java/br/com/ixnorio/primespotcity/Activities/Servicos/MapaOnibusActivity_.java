/*
 * Extends MapaOnibusActivity to supply its dependencies, views, menu handling and threading.
 * onCreate fills the location manager, error handler, auth interceptor and REST client through
 * init_ before the parent's onCreate runs, then sets the layout. Setting the layout fires the
 * notifier, and onViewChanged then binds the view fields and click handlers and calls afterViews.
 * Several overridden methods re-run the parent's version on the main thread through
 * UiThreadExecutor, while loadData runs the parent's version on BackgroundExecutor. IntentBuilder_
 * builds the intent that starts this screen from a Context or from either kind of fragment.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyAuthInterceptor_;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.OnibusApi_;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapaOnibusActivity_
    extends MapaOnibusActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ and the parent's onCreate run, so
        // the registration in init_ goes to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the parent's onCreate runs before any view
        // field is bound.
        setContentView(R.layout.activity_vitoria_onibus_mapa);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id) ;
    }

    private void init_(Bundle savedInstanceState) {
        // Registering here is what lets notifyViewChanged reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The dependencies are filled before super.onCreate, so the parent can use them from its
        // own onCreate onward.
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        myErrorHandler = MyErrorHandler_.getInstance_(this);
        authInterceptor = MyAuthInterceptor_.getInstance_(this);
        // Each activity instance gets its own REST client.
        restApi = new OnibusApi_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload fires the notifier, so setting a layout again rebinds all
        // views and runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MapaOnibusActivity_.IntentBuilder_ intent(Context context) {
        return new MapaOnibusActivity_.IntentBuilder_(context);
    }

    public static MapaOnibusActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MapaOnibusActivity_.IntentBuilder_(fragment);
    }

    public static MapaOnibusActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MapaOnibusActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null; only the two click targets are checked
        // before use.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        infoWindow = ((View) hasViews.internalFindViewById(R.id.infoWindow));
        ponto = ((TextView) hasViews.internalFindViewById(R.id.ponto));
        endereco = ((TextView) hasViews.internalFindViewById(R.id.endereco));
        bairro = ((TextView) hasViews.internalFindViewById(R.id.bairro));
        referencia = ((TextView) hasViews.internalFindViewById(R.id.referencia));
        favLabel = ((TextView) hasViews.internalFindViewById(R.id.favLabel));
        favImage = ((ImageView) hasViews.internalFindViewById(R.id.favImage));
        icFav = ((ImageView) hasViews.internalFindViewById(R.id.icFav));
        View verLinhasView = hasViews.internalFindViewById(R.id.verLinhas);
        View addFavView = hasViews.internalFindViewById(R.id.addFav);
        if (verLinhasView!= null) {
            verLinhasView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapaOnibusActivity_.this.verLinhasClicked();
                }

            }
            );
        }
        if (addFavView!= null) {
            addFavView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MapaOnibusActivity_.this.addRemFav();
                }

            }
            );
        }
        // afterViews runs last, after every view field and click listener is in place.
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pontos_onibus, menu);
        // busca keeps the search item for the parent and is replaced each time the menu is
        // created.
        busca = menu.findItem(R.id.busca);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled items and lets the parent decide for any other.
        boolean returnValue_ = true;
        switch(item.getItemId()) {
            case R.id.favoritos:
                this.favoritosClicked();
                break;
            case android.R.id.home:
                this.homeSelected();
                break;
            default:
                returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    @Override
    public void setupMap() {
    // Queues the parent's implementation on the main thread with no delay, so it can be called
    // from loadData's background thread; the caller does not wait for it to run. The overrides
    // below through setUpClusterer follow the same pattern.
    UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        MapaOnibusActivity_.super.setupMap(); }
        }, 0L);
    }

    @Override
    public void dismissProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        MapaOnibusActivity_.super.dismissProgress(); }
        }, 0L);
    }

    @Override
    public void updateList(final ArrayList<br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus> lista) {
    UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        MapaOnibusActivity_.super.updateList(lista); }
        }, 0L);
    }

    @Override
    public void showInfoWindow(final br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus atual) {
    UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        MapaOnibusActivity_.super.showInfoWindow(atual); }
        }, 0L);
    }

    @Override
    public void closeInfoWindow() {
    UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        MapaOnibusActivity_.super.closeInfoWindow(); }
        }, 0L);
    }

    @Override
    public void setUpClusterer() {
    UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
        MapaOnibusActivity_.super.setUpClusterer(); }
        }, 0L);
    }

    @Override
    public void loadData() {
    // The parent's loadData runs on the executor's threads instead of the caller's thread, and
    // this call returns at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapaOnibusActivity_.super.loadData();
                } catch (Throwable e) {
                    // A failure is handed to the process-wide uncaught exception handler instead
                    // of ending silently on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The constructor that is used decides how startForResult launches the screen.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MapaOnibusActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MapaOnibusActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity supplies the context, and the fragment itself is kept so
            // that the result is delivered to it.
            super(fragment.getActivity(), MapaOnibusActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MapaOnibusActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment, then framework fragment, then an Activity context. A
            // plain Context cannot receive a result, so it starts the activity without the request
            // code. lastOptions is passed only on Jelly Bean and later, where the overloads that
            // take options exist.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returns a starter bound to the same context for any follow-up step after the launch.
            return new PostActivityStarter(context);
        }

    }

}
