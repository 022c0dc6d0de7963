/*
 * Subclass of ListEventosFragment that does the wiring its annotations ask for. In onCreate, init_
 * loads the title string and the primary color and creates the error handler and API objects. Then
 * afterInject runs, all before super.onCreate. onCreateView keeps the inflated root so that
 * onViewChanged, fired from onViewCreated, can bind each view field and then call init(). The
 * UI-updating methods are moved onto the main thread, and getData runs on a background executor.
 * Instances should come from builder(), since a plain ListEventosFragment gets none of this
 * wiring.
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

public final class ListEventosFragment_ extends ListEventosFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered in init_ and fires it once the view exists, in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that registerOnViewChangedListener inside init_ attaches
        // this fragment to its own notifier. The previous one is put back after super.onCreate so
        // other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence. The fallback inflates fragment_list
        // with attachToRoot false because the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the destroyed view hierarchy. They are bound again through
        // onViewChanged when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        background = null;
        error = null;
        listView = null;
        refreshContainer = null;
        emptyElement = null;
        creditosFoto = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.eventos = resources_.getString(R.string.eventos);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        // afterInject sees every field above already assigned, and it runs before super.onCreate.
        afterInject();
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires after the superclass has handled the new view, and it leads to onViewChanged
        // with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null rather than throwing.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        error = hasViews.internalFindViewById(R.id.error);
        listView = ((ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView));
        refreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        creditosFoto = ((ImageView) hasViews.internalFindViewById(R.id.creditos_foto));
        // init runs only after every view field has been assigned, so it can rely on the bindings
        // being done.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menuSearch and menuMap are assigned before super runs, so the superclass already sees
        // them.
        inflater.inflate(R.menu.menu_list, menu);
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Only the map item is handled here, and returning true marks it consumed. Every other
        // item goes to the superclass.
        if (item.getItemId() == R.id.menuMap) {
            returnValue = true;
            menuMap();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    void setErrorVisibility(final int visibility) {
        // On the main thread the update runs at once. From any other thread it is posted to the UI
        // thread with no delay. In both cases it is skipped when getActivity() is null, so a
        // detached fragment never touches its views.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null)
            {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null)
                    {
                        ListEventosFragment_.super.setErrorVisibility(visibility);
                    }
                }


            }, 0L);
        }
    }

    @Override
    void showProgress() {
        // Same main-thread routing and detached-fragment guard as setErrorVisibility.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null)
            {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null)
                    {
                        ListEventosFragment_.super.showProgress();
                    }
                }


            }, 0L);
        }
    }

    @Override
    void stopRefresh() {
        // Same routing and guard, so stopRefresh can be called straight from the background load.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null)
            {
                super.stopRefresh();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null)
                    {
                        ListEventosFragment_.super.stopRefresh();
                    }
                }


            }, 0L);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // The list parameter is final so the posted Runnable can capture it and hand it over to
        // the UI thread unchanged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null)
            {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null)
                    {
                        ListEventosFragment_.super.populateViews(list);
                    }
                }


            }, 0L);
        }
    }

    @Override
    void setEmptyText() {
        // Unlike the other methods, this one is always posted, even from the main thread, with a
        // 100 ms delay and no getActivity() check.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ListEventosFragment_.super.setEmptyText();
            }


        }, 100L);
    }

    @Override
    void setLoadingText() {
        // Routed to the main thread like the others, but it has no detached-fragment guard.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListEventosFragment_.super.setLoadingText();
                }


            }, 0L);
        }
    }

    @Override
    void clearEmptyText() {
        // Same routing as setLoadingText, again with no getActivity() check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListEventosFragment_.super.clearEmptyText();
                }


            }, 0L);
        }
    }

    @Override
    void clearAdapter() {
        // Same routing without the guard, so clearing the adapter from a worker thread happens on
        // the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListEventosFragment_.super.clearAdapter();
                }


            }, 0L);
        }
    }

    @Override
    void getData() {
        // The inherited loading logic runs off the main thread, so it may block on network calls.
        // Its UI updates come back through the main-thread overrides above. Any Throwable is
        // passed to the default uncaught-exception handler instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ListEventosFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    /**
     * Builds instances with arguments collected through the FragmentBuilder base class.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ListEventosFragment>
    {


        @Override
        public ListEventosFragment build() {
            // The subclass is created so the returned fragment carries the injection and
            // view-binding behaviour. It is declared as its parent type.
            ListEventosFragment_ fragment_ = new ListEventosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
