/*
 * Adds lifecycle, argument-injection, view-binding and threading wiring on top of
 * ListLinhasTransporteFragment. During onCreate, init_ assigns the resources, then the serialized
 * categoriaTransportes argument, then the API helpers, and finally calls afterInject.
 * onViewCreated triggers onViewChanged, which binds the view fields from fragment_list and then
 * calls init(). UI methods are routed to the main thread, and all but three skip the call when
 * detached; getData runs on a background executor. Instances should come from builder(), which
 * stores the category under CATEGORIA_TRANSPORTES_ARG.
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
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTransportes;
import br.com.ixnorio.primespotcity.R;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListLinhasTransporteFragment_
        extends ListLinhasTransporteFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's setter and injectFragmentArguments_; both sides must use
     * the same key.
     */
    public static final String CATEGORIA_TRANSPORTES_ARG = "categoriaTransportes";

    /**
     * Root view searched by internalFindViewById; null outside the view lifetime.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so init_ registers with it; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public <T   extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, leaving the bound field null instead of throwing.
        return ((T)(contentView_ == null ? null : contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_list is inflated only when the inherited onCreateView returns null;
        // attachToRoot is false because the container is managed by the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the torn-down views; onViewChanged binds new ones on the next onViewCreated.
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
        // getActivity() is non-null here because onCreate runs after attach.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        transportes = resources_.getString(R.string.transportes);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        // Runs before afterInject, so categoriaTransportes is already set when afterInject
        // executes.
        injectFragmentArguments_();
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        afterInject();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the view exists so lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListLinhasTransporteFragment_ .FragmentBuilder_ builder() {
        return new ListLinhasTransporteFragment_ .FragmentBuilder_();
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
        // init() runs only after all seven view fields are bound; a missing id leaves its field
        // null.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves categoriaTransportes unchanged, which is null on a new
        // instance, and getTitle or getList would then fail.
        if (args_ != null) {
            if (args_.containsKey(CATEGORIA_TRANSPORTES_ARG)) {
                // The cast throws ClassCastException if a different Serializable type was stored
                // under this key.
                categoriaTransportes = ((ItemCategoriaTransportes) args_.getSerializable(CATEGORIA_TRANSPORTES_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
        // Stores both menu items for the inherited code; menu_list must define both ids.
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuMap is consumed here; other ids return the parent's result.
        boolean _handled_ = true;
        switch (item.getItemId()) {
            case R.id.menuMap:
                menuMap();
                break;
            default:
                _handled_ = super.onOptionsItemSelected(item) ;
                break;
        }
        return _handled_;
    }

    @Override
    void setErrorVisibility(final int visibility) {
        // Main-thread calls run synchronously; other threads post with zero delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() == null) {
                return ;
            }
            super.setErrorVisibility(visibility);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    // Re-checked inside the task because the fragment may detach before it runs.
                    if (getActivity() == null) {
                        return ;
                    }
                    ListLinhasTransporteFragment_ .super.setErrorVisibility(visibility);
                }

            }, 0);
        }
    }

    @Override
    void showProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() == null) {
                return ;
            }
            super.showProgress();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (getActivity() == null) {
                        return ;
                    }
                    ListLinhasTransporteFragment_ .super.showProgress();
                }

            }, 0);
        }
    }

    @Override
    void stopRefresh() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() == null) {
                return ;
            }
            super.stopRefresh();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (getActivity() == null) {
                        return ;
                    }
                    ListLinhasTransporteFragment_ .super.stopRefresh();
                }

            }, 0);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() == null) {
                return ;
            }
            // On the main thread the list is shown at once; from a background thread it is posted.
            super.populateViews(list);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (getActivity() == null) {
                        return ;
                    }
                    ListLinhasTransporteFragment_ .super.populateViews(list);
                }

            }, 0);
        }
    }

    @Override
    void setEmptyText() {
        // Always posted with a 100 ms delay even on the main thread, and without a detached check.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ListLinhasTransporteFragment_.super.setEmptyText();
            }

        }, 100);
    }

    @Override
    void setLoadingText() {
        // Thread routing without the detached-fragment check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ListLinhasTransporteFragment_.super.setLoadingText();
                }

            }, 0);
        }
    }

    @Override
    void clearEmptyText() {
        // Main-thread calls run inline; others are posted with zero delay and run later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ListLinhasTransporteFragment_.super.clearEmptyText();
                }

            }, 0);
        }
    }

    @Override
    void clearAdapter() {
        // Same routing as clearEmptyText, so a background caller returns before the adapter is
        // cleared.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ListLinhasTransporteFragment_.super.clearAdapter();
                }

            }, 0);
        }
    }

    @Override
    void getData() {
        // The inherited fetch runs on BackgroundExecutor with no delay; UI updates from it go
        // through the thread-routing methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ListLinhasTransporteFragment_.super.getData();
                } catch (Throwable e) {
                    // Forwards any Throwable to the default uncaught-exception handler so it is
                    // not silently lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ListLinhasTransporteFragment_ .FragmentBuilder_, ListLinhasTransporteFragment>
    {


        /**
         * Serializes the category into args under CATEGORIA_TRANSPORTES_ARG and returns the
         * builder so calls can be chained.
         */
        public ListLinhasTransporteFragment_ .FragmentBuilder_ categoriaTransportes(ItemCategoriaTransportes categoriaTransportes) {
            args.putSerializable(CATEGORIA_TRANSPORTES_ARG, categoriaTransportes);
            return this;
        }

        @Override
        public ListLinhasTransporteFragment build() {
            // Builds this subclass so argument injection and view wiring apply; args set here are
            // what injectFragmentArguments_ reads.
            ListLinhasTransporteFragment_ fragment_ = new ListLinhasTransporteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
