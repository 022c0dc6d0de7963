/*
 * Adds lifecycle, view-binding and threading wiring on top of ListGabineteFragment. onCreate
 * assigns resources and API helpers through init_. onCreateView supplies the root view.
 * onViewCreated fires onViewChanged, which binds every view field and only then calls init().
 * UI-touching methods are moved onto the main thread and skipped once the fragment has no
 * activity, while getData and buscaVideoAoVivo run on a background executor. View fields are null
 * before onViewChanged runs and again after onDestroyView. Instances are created through
 * builder().
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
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

public final class ListGabineteFragment_
        extends ListGabineteFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; internalFindViewById searches only this view. It is null before
     * the first onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * Per-fragment notifier; its only registered listener is this fragment (from init_), and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the static current one, so the
        // registerOnViewChangedListener call inside init_ attaches to it. The previous notifier is
        // put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so resource values and API helpers are already assigned when
        // the inherited onCreate executes.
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
        // Yields null instead of throwing when no view exists, so a lookup outside the view
        // lifetime leaves the field null.
        return ((T)(contentView_ == null ? null : contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited onCreateView gets the first chance to supply a view;
        // fragment_list_gabinete is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_list_gabinete, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference after the hierarchy is torn down, so a fragment kept on the
        // back stack does not hold the old views. onViewChanged rebinds them when a new view is
        // created.
        contentView_ = null;
        toolbar = null;
        background = null;
        error = null;
        listView = null;
        refreshContainer = null;
        emptyElement = null;
        creditosFoto = null;
        btnAovivo = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on getActivity() being non-null, which holds during onCreate because the fragment
        // is attached by then.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gabineteOnline = resources_.getString(R.string.gabinete_online);
        youtubeChannelId = resources_.getString(R.string.youtube_channel_id);
        showAovivo = resources_.getBoolean(R.bool.show_aovivo);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        // Called only after every resource field and helper above is assigned.
        afterInject();
        // Needed for the host to call onCreateOptionsMenu and onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so internalFindViewById in onViewChanged can find children
        // of contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListGabineteFragment_ .FragmentBuilder_ builder() {
        return new ListGabineteFragment_ .FragmentBuilder_();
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
        btnAovivo = ((ConstraintLayout) hasViews.internalFindViewById(R.id.btn_aovivo));
        // init() sees all view fields bound; an id absent from the layout leaves its field null
        // rather than failing here.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);
        // Keeps references to both items so the inherited code can change them later; the
        // menu_list resource must contain both ids.
        menuSearch = menu.findItem(R.id.menuSearch);
        menuMap = menu.findItem(R.id.menuMap);
        // The super call comes after inflation, so the parent sees the items already added.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuMap is handled here and reported as consumed; any other id defers to the parent
        // and returns its answer.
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
        // On the main thread the call runs synchronously. From any other thread it is posted to
        // the main thread with zero delay, so the caller does not wait for it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Skipped when the fragment is detached, since its views may no longer be usable.
            if (getActivity() == null) {
                return ;
            }
            super.setErrorVisibility(visibility);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    // Checked again inside the task because the fragment may detach between
                    // posting and execution.
                    if (getActivity() == null) {
                        return ;
                    }
                    ListGabineteFragment_ .super.setErrorVisibility(visibility);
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
                    ListGabineteFragment_ .super.showProgress();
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
                    ListGabineteFragment_ .super.stopRefresh();
                }

            }, 0);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // The list is final so the posted Runnable can capture it unchanged for the deferred call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() == null) {
                return ;
            }
            super.populateViews(list);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    if (getActivity() == null) {
                        return ;
                    }
                    ListGabineteFragment_ .super.populateViews(list);
                }

            }, 0);
        }
    }

    @Override
    void setEmptyText() {
        // Always posted with a 100 ms delay, even from the main thread, so it runs after work
        // already queued on that thread. Unlike the methods above, it has no detached-fragment
        // check.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ListGabineteFragment_.super.setEmptyText();
            }

        }, 100);
    }

    @Override
    void setLoadingText() {
        // Same thread routing as above, but it also runs when the fragment has no activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ListGabineteFragment_.super.setLoadingText();
                }

            }, 0);
        }
    }

    @Override
    void clearEmptyText() {
        // Main-thread calls run inline; other threads post with zero delay; there is no detached
        // check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ListGabineteFragment_.super.clearEmptyText();
                }

            }, 0);
        }
    }

    @Override
    void clearAdapter() {
        // Same routing as clearEmptyText; callers on a background thread return before the adapter
        // is actually cleared.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    ListGabineteFragment_.super.clearAdapter();
                }

            }, 0);
        }
    }

    @Override
    void showVideoAoVivo(final String idVideo) {
        // Always posted, even from the main thread, so the video view changes only after the
        // current call stack returns; there is no detached check.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ListGabineteFragment_.super.showVideoAoVivo(idVideo);
            }

        }, 0);
    }

    @Override
    void hideVideoAoVivo() {
        // Deferred the same way as showVideoAoVivo, so a show and a hide posted in order execute
        // in that order.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ListGabineteFragment_.super.hideVideoAoVivo();
            }

        }, 0);
    }

    @Override
    void getData() {
        // The inherited fetch runs on BackgroundExecutor with no delay, so the caller returns
        // immediately. Any result must reach the UI through the thread-routing methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ListGabineteFragment_.super.getData();
                } catch (Throwable e) {
                    // A Throwable is handed to the default uncaught-exception handler so the
                    // failure surfaces there instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void buscaVideoAoVivo() {
        // Runs the inherited live-video lookup off the main thread, with the same error forwarding
        // as getData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    ListGabineteFragment_.super.buscaVideoAoVivo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in the inherited args bundle and produces a configured fragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<ListGabineteFragment_ .FragmentBuilder_, ListGabineteFragment>
    {


        @Override
        public ListGabineteFragment build() {
            // Instantiates this subclass rather than the base class, so all the wiring above
            // applies. The builder's args become the fragment arguments.
            ListGabineteFragment_ fragment_ = new ListGabineteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
