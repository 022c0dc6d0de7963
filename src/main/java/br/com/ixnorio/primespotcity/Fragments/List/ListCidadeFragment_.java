/*
 * Subclass of ListCidadeFragment that performs its annotation wiring. onCreate reads the cidade
 * string and injects the colour, error handler and API clients. onViewCreated binds the shared
 * list views and then calls init. View-updating methods are forced onto the main thread, and
 * getData runs as a background task. Unlike the tourism subclass, this one binds no tourism
 * buttons and has no photo wrapper.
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

public final class ListCidadeFragment_
    extends ListCidadeFragment
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped only for the duration of init_ and super.onCreate, and
        // then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A null content view means no layout exists, so every binding resolves to null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is preferred; fragment_list is inflated unattached only when the
        // parent returns none.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulls the same view fields as the tourism subclass, except for btnsTurismo, which this
        // class never binds.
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
        // Throws if the fragment is not attached, since the string lookup needs the activity's
        // resources.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before afterInject and before any view exists, so the title is ready when the
        // toolbar is populated.
        cidade = resources_.getString(R.string.cidade);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        // afterInject runs after every injected field here is assigned.
        afterInject();
        // Required for onCreateOptionsMenu and onOptionsItemSelected below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding and init are triggered only here, after the parent has set up the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListCidadeFragment_.FragmentBuilder_ builder() {
        return new ListCidadeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        error = hasViews.internalFindViewById(R.id.error);
        listView = ((ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView));
        refreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        // creditosFoto is bound even though this class never draws a photo, because the layout is
        // shared with the tourism list.
        creditosFoto = ((ImageView) hasViews.internalFindViewById(R.id.creditos_foto));
        // init runs only after every field above has been looked up.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Consumes only the map item and calls menuMap; everything else goes to the parent.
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
        // On the main thread the parent is called directly; from any other thread the call is
        // posted with zero delay. In both cases nothing happens once getActivity is null.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCidadeFragment_.super.setErrorVisibility(visibility);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void showProgress() {
        // Same thread switch and detached guard as setErrorVisibility.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCidadeFragment_.super.showProgress();
                    }
                }
            }, 0L);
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
                        ListCidadeFragment_.super.stopRefresh();
                    }
                }
            }, 0L);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // The final list is captured for the posted task, so the adapter is filled on the main
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!= null) {
                        ListCidadeFragment_.super.populateViews(list);
                    }
                }
            }, 0L);
        }
    }

    @Override
    void setEmptyText() {
        // Always queued with a 100 ms delay, even when already on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListCidadeFragment_.super.setEmptyText();
            }
        }, 100L);
    }

    @Override
    void setLoadingText() {
        // Direct on the main thread, posted otherwise, with no detached check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListCidadeFragment_.super.setLoadingText();
                }
            }, 0L);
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
                    ListCidadeFragment_.super.clearEmptyText();
                }
            }, 0L);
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
                    ListCidadeFragment_.super.clearAdapter();
                }
            }, 0L);
        }
    }

    @Override
    void getData() {
        // The parent's getData runs off the main thread. A throwable is passed to the default
        // uncaught-exception handler, so failures are not silently dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ListCidadeFragment_.super.getData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ListCidadeFragment>
    {


        @Override
        public ListCidadeFragment build() {
            // Building the subclass ensures the injection and binding above take place, and the
            // builder's args bundle is attached.
            ListCidadeFragment_ fragment_ = new ListCidadeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
