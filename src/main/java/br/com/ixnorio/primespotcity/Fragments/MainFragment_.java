/*
 * Subclasses MainFragment to inject its fields and views and to move selected calls onto the UI
 * thread or a background executor. onCreate temporarily installs this instance's view-change
 * notifier while init_ reads string resources, builds the preferences, API and error-handler
 * objects and calls afterInject. onCreateView keeps the root view, and onViewCreated fires the
 * notifier so that onViewChanged binds four views and calls init; onDestroyView clears those
 * references again. Each threaded override wraps the superclass call in a Runnable or background
 * task instead of running it in place, and FragmentBuilder_ creates instances carrying an
 * arguments bundle.
 */
package br.com.ixnorio.primespotcity.Fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.Api.YoutubeApi_;
import br.com.ixnorio.primespotcity.MySharedPreferences_;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Views.MyScalableVideoView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: init_ registers this fragment on it during onCreate, and
     * onViewCreated fires it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view read by internalFindViewById; it is null before onCreateView and after
     * onDestroyView, so lookups at those times return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier slot holds this instance's notifier only while init_ and
        // super.onCreate run, so registerOnViewChangedListener in init_ registers on it; the
        // previous notifier is put back afterward, leaving the slot as it was before this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the fields it fills are already set when the
        // superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing while no view is held; the cast is unchecked, so a
        // wrong T only fails where the caller assigns the result.
        return ((contentView_ == null)?null:((T)contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept; only when it returns null is
        // R.layout.fragment_main inflated, unattached, since the framework adds the returned view
        // to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view references after the superclass teardown lets the old view hierarchy
        // be collected while the fragment object lives on.
        super.onDestroyView();
        contentView_ = null;
        background = null;
        videoView = null;
        overlay = null;
        overlayMenu = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on getActivity(), so init_ needs the fragment to be attached, as it is during
        // onCreate.
        Resources resources_ = getActivity().getResources();
        prefs = new MySharedPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each string field is read from resources once per onCreate call.
        menuMais = resources_.getString(R.string.menu_mais);
        cidade = resources_.getString(R.string.cidade);
        prefeitura = resources_.getString(R.string.prefeitura);
        noticias = resources_.getString(R.string.noticias);
        locais = resources_.getString(R.string.locais);
        eventos = resources_.getString(R.string.eventos);
        servicos = resources_.getString(R.string.servicos);
        projetos = resources_.getString(R.string.projetos);
        transportes = resources_.getString(R.string.transportes);
        pontoVitoria = resources_.getString(R.string.ponto_vitoria);
        gabineteOnline = resources_.getString(R.string.gabinete_online);
        esic = resources_.getString(R.string.esic);
        helpluz = resources_.getString(R.string.helpluz);
        falaVitoria = resources_.getString(R.string.falaVitoria);
        social = resources_.getString(R.string.social);
        carnaval = resources_.getString(R.string.carnaval);
        agendamento = resources_.getString(R.string.agendamento);
        turismo = resources_.getString(R.string.turismo);
        appExterno1 = resources_.getString(R.string.app_externo1);
        appExterno2 = resources_.getString(R.string.app_externo2);
        bikeVitoria = resources_.getString(R.string.bike_vitoria);
        aoVivo = resources_.getString(R.string.ao_vivo);
        youtubeChannelId = resources_.getString(R.string.youtube_channel_id);
        // The application and error handler come from getInstance accessors, while new RestApi_
        // and YoutubeApi_ objects are built for each fragment instance.
        app = PrimeApplication_.getInstance();
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        // afterInject runs last, after every field above is assigned but before any view exists.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier here, after super.onViewCreated, is what triggers onViewChanged and
        // therefore the view binding and init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups go through internalFindViewById and so read from contentView_; an id absent
        // from the layout leaves that field null.
        background =((ImageView) hasViews.internalFindViewById(R.id.background));
        videoView =((MyScalableVideoView) hasViews.internalFindViewById(R.id.video_view));
        overlay = hasViews.internalFindViewById(R.id.overlay);
        overlayMenu = hasViews.internalFindViewById(R.id.overlayMenu);
        // init runs only after all four view fields have been assigned.
        init();
    }

    @Override
    public void addTemporaryMenuItemsUI(final ArrayList<GridItem> extraItems) {
        // Posted to the UI thread with an empty id and zero delay, so the superclass method runs
        // there whatever thread called this, possibly after this call has returned.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainFragment_
                    .super
                    .addTemporaryMenuItemsUI(extraItems);
            }
        }
        , 0);
    }

    @Override
    void setupViewPager(final ArrayList<GridItem> items) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainFragment_
                    .super
                    .setupViewPager(items);
            }
        }
        , 0);
    }

    @Override
    void setIconAoVivo() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainFragment_
                    .super
                    .setIconAoVivo();
            }
        }
        , 0);
    }

    @Override
    void showSnackBarVideoAoVivo(final String idVideo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainFragment_
                    .super
                    .showSnackBarVideoAoVivo(idVideo);
            }
        }
        , 0);
    }

    @Override
    public void addTemporaryMenuItems() {
        // Runs the superclass method on the background executor; any Throwable is passed to the
        // default uncaught-exception handler of the executing thread rather than being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MainFragment_.super.addTemporaryMenuItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void buscaVideoAoVivo() {
        // Same background pattern as addTemporaryMenuItems: the caller returns at once and the
        // superclass work runs later on the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MainFragment_.super.buscaVideoAoVivo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void buscaVideoAoVivoBackground() {
        // Also queued without an id or delay, so it cannot be cancelled by id through
        // BackgroundExecutor.cancelAll.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MainFragment_.super.buscaVideoAoVivoBackground();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MainFragment>
    {


        @Override
        public MainFragment build() {
            // build creates MainFragment_ rather than MainFragment, so the injection and
            // thread-switching overrides apply, and the args collected by the builder become the
            // fragment arguments.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
