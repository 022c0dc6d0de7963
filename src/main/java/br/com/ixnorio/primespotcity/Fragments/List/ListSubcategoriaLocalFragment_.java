/*
 * Extends ListSubcategoriaLocalFragment with the lifecycle wiring it relies on. onCreate reads a
 * string resource, the primary color, the category argument and the API helpers before the
 * parent's onCreate runs. onViewCreated then looks up the layout's views and calls init, and
 * onDestroyView clears those view references again. The UI hooks are rerouted to the main thread
 * and getData is pushed onto a background executor, so the parent's loading code can call UI
 * methods from any thread. A nested builder packs the category into the arguments bundle that
 * injectFragmentArguments_ reads back.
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
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaLocal;
import br.com.ixnorio.primespotcity.R;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListSubcategoriaLocalFragment_
        extends ListSubcategoriaLocalFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key under which the builder stores the category and injectFragmentArguments_ reads it back,
     * so both sides always agree on it.
     */
    public static final String CATEGORIA_ARG = "categoria";
    /**
     * Per-instance notifier: onCreate makes it the current one while init_ registers this
     * fragment, and onViewCreated fires it once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView that internalFindViewById searches; it is null before the view
     * is created and again after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so
        // registerOnViewChangedListener in init_ attaches this fragment to its own notifier, and
        // the previous one is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so resources, arguments and API objects are already
        // set when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when there is no view yet or it was destroyed; the
        // unchecked cast means a view of the wrong type only fails at the caller's own cast.
        return (contentView_ == null)? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; only when it returns null is fragment_list inflated
        // here, unattached, because the fragment manager adds the returned view to container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are cleared after the parent's cleanup, so the fragment holds none of the old
        // view tree while it has no view; onViewChanged binds them again for the next view.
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
        // getActivity is used directly, so init_ must only run while the fragment is attached, as
        // it is inside onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locais = resources_.getString(R.string.locais);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        // Arguments are injected before afterInject, so categoria is already filled when
        // afterInject runs.
        injectFragmentArguments_();
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        afterInject();
        // Without this call the fragment's onCreateOptionsMenu below is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so onViewChanged finds the complete view through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null here rather than an exception.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        background = (ImageView) hasViews.internalFindViewById(R.id.background);
        error = hasViews.internalFindViewById(R.id.error);
        listView = (ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView);
        refreshContainer = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container);
        emptyElement = (TextView) hasViews.internalFindViewById(R.id.emptyElement);
        creditosFoto = (ImageView) hasViews.internalFindViewById(R.id.creditos_foto);
        // init is called only after every view field above is assigned, so it can use them.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or without the key, categoria keeps whatever value it already had.
        if (args_ != null) {
            if (args_.containsKey(CATEGORIA_ARG)) {
                categoria = (ItemCategoriaLocal) args_.getSerializable(CATEGORIA_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The two menu items are cached before the parent's hook runs, so they are already set
        // when it does.
        inflater.inflate(R.menu.menu_list, menu);
        this.menuSearch = menu.findItem(R.id.menuSearch);
        this.menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue_;
        switch (item.getItemId()) {
            // Only the map item is handled and reported as consumed; every other id, menuSearch
            // included, goes to the parent.
            case R.id.menuMap:
                menuMap();
                returnValue_ = true;
                break;
            default:
                returnValue_ = super.onOptionsItemSelected(item);
        }
        return returnValue_;
    }

    @Override
    void setErrorVisibility(final int visibility) {
        // Calls made on the main thread run at once; calls from any other thread are posted to the
        // main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The attachment check skips the update once the fragment has lost its activity, which
            // matters most for posted calls that run later.
            if (getActivity() != null) {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ListSubcategoriaLocalFragment_.super.setErrorVisibility(visibility);
                    }
                }
            }, 0);
        }
    }

    @Override
    void showProgress() {
        // Same routing and attachment check as setErrorVisibility.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ListSubcategoriaLocalFragment_.super.showProgress();
                    }
                }
            }, 0);
        }
    }

    @Override
    void stopRefresh() {
        // Same routing and attachment check as setErrorVisibility.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.stopRefresh();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ListSubcategoriaLocalFragment_.super.stopRefresh();
                    }
                }
            }, 0);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // The runnable holds the same list reference, so the main thread receives exactly the
        // model passed in.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ListSubcategoriaLocalFragment_.super.populateViews(list);
                    }
                }
            }, 0);
        }
    }

    @Override
    void setEmptyText() {
        // Always posted, even from the main thread, and delayed by 100 ms; unlike the wrappers
        // above it runs without checking that the fragment is still attached.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListSubcategoriaLocalFragment_.super.setEmptyText();
            }
        }, 100);
    }

    @Override
    void setLoadingText() {
        // Runs directly on the main thread or is posted otherwise, with no attachment check either
        // way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListSubcategoriaLocalFragment_.super.setLoadingText();
                }
            }, 0);
        }
    }

    @Override
    void clearEmptyText() {
        // Same routing as setLoadingText, also without an attachment check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListSubcategoriaLocalFragment_.super.clearEmptyText();
                }
            }, 0);
        }
    }

    @Override
    void clearAdapter() {
        // Same routing as setLoadingText, also without an attachment check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListSubcategoriaLocalFragment_.super.clearAdapter();
                }
            }, 0);
        }
    }

    @Override
    void getData() {
        // Each call queues the parent's getData on a background executor and returns at once, so
        // the caller never waits for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ListSubcategoriaLocalFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder: the setters write into args, and build hands that bundle to a new fragment
     * as its arguments.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ListSubcategoriaLocalFragment> {

        @Override
        public ListSubcategoriaLocalFragment build() {
            // Instantiates the subclass rather than the parent, so the wiring in this file is
            // active on the returned fragment.
            ListSubcategoriaLocalFragment_ fragment_ = new ListSubcategoriaLocalFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ categoria(ItemCategoriaLocal categoria) {
            // Calling this twice keeps only the last category, because the same key is
            // overwritten.
            args.putSerializable(CATEGORIA_ARG, categoria);
            return this;
        }
    }
}
