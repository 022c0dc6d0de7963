/*
 * Subclass through which AndroidAnnotations carries out what ListCategoriaLocalFragment declares:
 * string, color and service injection, view binding, the options menu and thread switching. In
 * onCreate it fills the injected fields through init_ and registers itself with a notifier. Once
 * the view exists, onViewCreated fires that notifier, so onViewChanged binds the inherited view
 * fields and then calls init(). Methods that touch views are routed to the main thread, and most
 * of them are skipped once the fragment has no activity, while getData is pushed onto a background
 * executor. Instances come from builder(), which passes the collected arguments to the new
 * fragment.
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

public final class ListCategoriaLocalFragment_
    extends ListCategoriaLocalFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned from onCreateView and the only source for internalFindViewById; it is
     * null before that call and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so the
        // registerOnViewChangedListener call in init_ attaches to it. The previous notifier is put
        // back afterwards so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields, and whatever afterInject sets
        // up, already exist when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.<T> findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence. Only when it returns null is
        // fragment_list inflated here, unattached, because the fragment manager adds it to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // References are cleared after the parent's own teardown, so the parent can still use them
        // there, and a fragment kept alive on the back stack does not hold the destroyed view
        // tree.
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
        // getActivity() must be non-null here, which holds during onCreate because the fragment is
        // attached by then.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locais = resources_.getString(R.string.locais);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        // afterInject sees every field above already set, but no views yet.
        afterInject();
        // Without this the system never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the parent's onViewCreated has finished, through
        // onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id missing from the layout leaves
        // its field null instead of throwing.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        error = hasViews.internalFindViewById(R.id.error);
        listView = ((ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView));
        refreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        creditosFoto = ((ImageView) hasViews.internalFindViewById(R.id.creditos_foto));
        // init() runs only after every view field is assigned, and again each time a new view is
        // created.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated and its items stored before super, so the parent's
        // onCreateOptionsMenu already sees menuSearch and menuMap.
        inflater.inflate(R.menu.menu_list, menu);
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        handled = true;
        // Only the map item is handled here and reported as consumed; any other item takes the
        // parent's result.
        if (item.getItemId() == R.id.menuMap) {
            menuMap();
        } else {
            handled = super.onOptionsItemSelected(item);;
        }
        return handled;
    }

    @Override
    void setErrorVisibility(final int visibility) {
        // On the main thread the update runs at once; from any other thread it is posted with zero
        // delay. Either way it is dropped when getActivity() is null. The posted version checks
        // again at run time because the fragment may detach in between.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaLocalFragment_.super.setErrorVisibility(visibility);
                    }
                }
            }, 0);
        }
    }

    @Override
    void showProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaLocalFragment_.super.showProgress();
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
                        ListCategoriaLocalFragment_.super.stopRefresh();
                    }
                }
            }, 0);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCategoriaLocalFragment_.super.populateViews(list);
                    }
                }
            }, 0);
        }
    }

    @Override
    void setEmptyText() {
        // Unlike its neighbours, this is always posted, even from the main thread. It runs 100 ms
        // later and has no activity check.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ListCategoriaLocalFragment_.super.setEmptyText();
            }
        }, 100);
    }

    @Override
    void setLoadingText() {
        // Same thread switch as above but without the activity check, so it runs even after the
        // fragment detaches.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ListCategoriaLocalFragment_.super.setLoadingText();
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
                    ListCategoriaLocalFragment_.super.clearEmptyText();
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
                    ListCategoriaLocalFragment_.super.clearAdapter();
                }
            }, 0);
        }
    }

    @Override
    void getData() {
        // Each call queues the parent's getData on a background thread and returns at once. Any
        // view update made from there goes through the thread-switching overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ListCategoriaLocalFragment_.super.getData();
                } catch (Throwable e) {
                    // Anything thrown is handed to the default uncaught exception handler instead
                    // of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder returned by builder(); the arguments collected in args are attached to a fresh
     * instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ListCategoriaLocalFragment>
    {


        @Override
        public ListCategoriaLocalFragment build() {
            // The concrete subclass is instantiated so that injection and binding take place,
            // while the return type stays the base class.
            ListCategoriaLocalFragment_ fragment_ = new ListCategoriaLocalFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
