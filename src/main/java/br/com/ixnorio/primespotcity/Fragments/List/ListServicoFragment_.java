/*
 * Subclass of ListServicoFragment that sets its fields and routes calls across threads. During
 * onCreate, init_ registers this fragment with its own notifier, loads the servicos string and the
 * primary color, and creates the error handler, REST client and YouTube client before calling
 * afterInject. Once the view exists, onViewCreated fires the notifier; onViewChanged then binds
 * each view field and calls init(). View updates are made to run on the main thread and getData on
 * a background thread, and onDestroyView nulls the view fields.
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

public final class ListServicoFragment_
    extends ListServicoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate until onViewCreated notifies them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view used for lookups; it is null outside the onCreateView–onDestroyView window.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current so init_ registers onto it; the earlier
        // notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Gives null when there is no view; the cast to T is unchecked, so a mismatched type
        // surfaces where the caller assigns it.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is kept when not null; otherwise fragment_list is inflated without
        // attaching, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the fields after super releases the destroyed views while the fragment object
        // itself may be kept.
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
        // Needs getActivity(), so the fragment has to be attached by the time onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        servicos = resources_.getString(R.string.servicos);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        // afterInject comes after all fields are filled; setHasOptionsMenu enables the
        // onCreateOptionsMenu callback.
        afterInject();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, whose lookups read contentView_, already set by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListServicoFragment_.FragmentBuilder_ builder() {
        return new ListServicoFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // A view id absent from the layout gives null; init() runs after every field is set.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        error = hasViews.internalFindViewById(R.id.error);
        listView = ((ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView));
        refreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        creditosFoto = ((ImageView) hasViews.internalFindViewById(R.id.creditos_foto));
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
        // Stored before the super call so it can already use both items.
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled;
        // menuMap is the only item handled here; any other id is left to the superclass and its
        // answer returned.
        switch (item.getItemId()) {
            case R.id.menuMap:
                menuMap();
                _handled = true;
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
        }
        return _handled;
    }

    @Override
    void setErrorVisibility(final int visibility) {
        // Runs directly on the main thread and is posted with zero delay from other threads; the
        // attached check happens at run time in both cases.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        ListServicoFragment_.super.setErrorVisibility(visibility);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void showProgress() {
        // Routed the same way, and skipped if the fragment has no activity when it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        ListServicoFragment_.super.showProgress();
                    }
                }
            }, 0L);
        }
    }

    @Override
    void stopRefresh() {
        // Same routing, so a worker thread may end the refresh indicator.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.stopRefresh();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        ListServicoFragment_.super.stopRefresh();
                    }
                }
            }, 0L);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // The final list is captured for the posted Runnable, which hands it to
        // super.populateViews on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        ListServicoFragment_.super.populateViews(list);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void setEmptyText() {
        // Posted in every case, even from the main thread, with a 100 ms delay, and with no
        // attached check.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ListServicoFragment_.super.setEmptyText();
            }
        }, 100L);
    }

    @Override
    void setLoadingText() {
        // Runs directly on the main thread and is posted otherwise, with no activity check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    ListServicoFragment_.super.setLoadingText();
                }
            }, 0L);
        }
    }

    @Override
    void clearEmptyText() {
        // Uses the same routing as setLoadingText.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    ListServicoFragment_.super.clearEmptyText();
                }
            }, 0L);
        }
    }

    @Override
    void clearAdapter() {
        // Uses the same routing; the adapter is cleared only on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                public void run() {
                    ListServicoFragment_.super.clearAdapter();
                }
            }, 0L);
        }
    }

    @Override
    void getData() {
        // Returns immediately while super.getData runs on a BackgroundExecutor thread with empty
        // id and serial and zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ListServicoFragment_.super.getData();
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught-exception handler with the
                    // worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builder for this subclass; the inherited args bundle becomes the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ListServicoFragment_.FragmentBuilder_, ListServicoFragment>
    {


        @Override
        public ListServicoFragment build() {
            // Creates the subclass, so the returned fragment goes through the field setup above.
            ListServicoFragment_ fragment_ = new ListServicoFragment_();
            fragment_.setArguments(args);
           return fragment_;
        }

    }

}
