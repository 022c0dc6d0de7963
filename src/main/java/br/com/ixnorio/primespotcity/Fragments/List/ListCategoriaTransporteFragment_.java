/*
 * Subclass through which AndroidAnnotations carries out what ListCategoriaTransporteFragment
 * declares, following the same lifecycle as the place-category variant. onCreate fills the two
 * string resources and the color and service fields through init_. Then onViewCreated triggers
 * onViewChanged, which binds the inherited views plus btnInfo, attaches its click listener and
 * calls init(). View-touching methods are routed to the main thread, and getData runs on a
 * background executor. onDestroyView drops every bound view, including btnInfo, and builder()
 * creates instances carrying the collected arguments.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.Api.YoutubeApi_;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.R;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListCategoriaTransporteFragment_
    extends ListCategoriaTransporteFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the view from onCreateView; internalFindViewById reads only from it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_, because registerOnViewChangedListener attaches to whichever
        // notifier is current. Restoring the previous one keeps the registration confined to this
        // fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate runs with every injected field already filled.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Any lookup made before onCreateView or after onDestroyView returns null.
        return ((contentView_ == null)?null:contentView_.<T> findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback inflation uses this screen's own layout, the one declaring btn_info, and
            // leaves attaching to the fragment manager.
            contentView_ = inflater.inflate(R.layout.fragment_list_categorias_transportes, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        background = null;
        error = null;
        listView = null;
        refreshContainer = null;
        emptyElement = null;
        creditosFoto = null;
        // btnInfo is cleared along with the inherited views, so the fragment drops its whole old
        // view tree.
        btnInfo = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs inside onCreate while the fragment is attached, so getActivity() is expected to be
        // non-null.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        transportes = resources_.getString(R.string.transportes);
        // Both strings are loaded before afterInject and before any view exists, so init() can
        // test infoContatoTransportes when it later runs.
        infoContatoTransportes = resources_.getString(R.string.info_contato_transportes);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        afterInject();
        // Enables the onCreateOptionsMenu callback below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, and only then are views bound and init() called.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        error = hasViews.internalFindViewById(R.id.error);
        listView = ((ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView));
        refreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        creditosFoto = ((ImageView) hasViews.internalFindViewById(R.id.creditos_foto));
        // A layout without btn_info gives null here, and the check below then skips the listener.
        btnInfo = ((ImageView) hasViews.internalFindViewById(R.id.btn_info));
        if (btnInfo!= null) {
            btnInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Clicks are routed to btnInfoClicked, declared in the parent class.
                    ListCategoriaTransporteFragment_.this.btnInfoClicked();
                }
            });
        }
        // init() comes last, so its visibility change on btnInfo runs after the field is bound.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the same menu_list resource as the place-category screen; the items are captured
        // before super runs.
        inflater.inflate(R.menu.menu_list, menu);
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        handled = true;
        // A click on the map item is reported as handled whatever menuMap does; other items take
        // the parent's answer.
        if (item.getItemId() == R.id.menuMap) {
            menuMap();
        } else {
            handled = super.onOptionsItemSelected(item);;
        }
        return handled;
    }

    @Override
    void setErrorVisibility(final int visibility) {
        // Calls directly on the main thread and posts with zero delay otherwise. The activity
        // check is repeated inside the post because detaching can happen before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaTransporteFragment_.super.setErrorVisibility(visibility);
                    }
                }
            }, 0);
        }
    }

    @Override
    void showProgress() {
        // Same main-thread routing as setErrorVisibility, skipped once the fragment has no
        // activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaTransporteFragment_.super.showProgress();
                    }
                }
            }, 0);
        }
    }

    @Override
    void stopRefresh() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.stopRefresh();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaTransporteFragment_.super.stopRefresh();
                    }
                }
            }, 0);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // list is final so the posted Runnable can pass it to the parent on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaTransporteFragment_.super.populateViews(list);
                    }
                }
            }, 0);
        }
    }

    @Override
    void setEmptyText() {
        // Always posted and deferred by 100 ms, with no activity check, so it may run after the
        // fragment detaches.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ListCategoriaTransporteFragment_.super.setEmptyText();
            }
        }, 100);
    }

    @Override
    void setLoadingText() {
        // Like clearEmptyText and clearAdapter below, this switches to the main thread but runs
        // even when no activity is attached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListCategoriaTransporteFragment_.super.setLoadingText();
                }
            }, 0);
        }
    }

    @Override
    void clearEmptyText() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListCategoriaTransporteFragment_.super.clearEmptyText();
                }
            }, 0);
        }
    }

    @Override
    void clearAdapter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListCategoriaTransporteFragment_.super.clearAdapter();
                }
            }, 0);
        }
    }

    @Override
    void getData() {
        // Returns immediately while the parent's getData runs on a background thread. Any view
        // update it makes therefore has to pass through the overrides above to reach the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ListCategoriaTransporteFragment_.super.getData();
                } catch (Throwable e) {
                    // Throwables are forwarded to the default uncaught exception handler, so
                    // failures surface instead of disappearing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ListCategoriaTransporteFragment>
    {


        @Override
        public ListCategoriaTransporteFragment build() {
            // build() always produces this subclass, which is the type that performs injection,
            // with the builder's args as its arguments.
            ListCategoriaTransporteFragment_ fragment_ = new ListCategoriaTransporteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
