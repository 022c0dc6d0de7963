/*
 * Wraps ListTurismoFragment so it can be built from an arguments bundle and driven from any
 * thread. onCreate installs a notifier, reads the item, image URL and image credit arguments, and
 * builds the API helpers. onViewCreated then binds the layout's views and calls init, while
 * onDestroyView releases them. The UI hooks, showFotoDoDia included, are forced onto the main
 * thread and getData is moved to a background executor. The nested builder writes the three
 * arguments that injectFragmentArguments_ reads back.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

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
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaTurismo;
import br.com.ixnorio.primespotcity.R;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListTurismoFragment_
        extends ListTurismoFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Keys shared by the builder setters and injectFragmentArguments_, so each argument is written
     * and read under the same constant.
     */
    public static final String ITEM_ARG = "item";
    public static final String IMAGE_URL_ARG = "imageUrl";
    public static final String IMAGE_CREDIT_ARG = "imageCredit";
    /**
     * Notifier owned by this fragment; it is current only during onCreate and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by internalFindViewById; it is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and restored at the end of onCreate, so only the
        // registration made inside init_ lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and helpers are in place when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null when no view exists rather than failing; a wrong view type only surfaces at
        // the caller's cast.
        return (contentView_ == null)? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating fragment_list, unattached, only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent cleans up first, then every bound view is released until onViewChanged binds
        // the next view.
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
        // Registers with the notifier that onCreate swapped in; called outside that window, it
        // would register with whichever notifier is current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
        // Arguments are injected before afterInject, so item and both image strings are readable
        // there.
        injectFragmentArguments_();
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        youtubeApi = new YoutubeApi_(getActivity());
        afterInject();
        // Needed for onCreateOptionsMenu below to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the view is complete when onViewChanged looks
        // up ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view is bound before init runs, which matters because init goes on to
        // showFotoDoDia, which uses background and creditosFoto.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        background = (ImageView) hasViews.internalFindViewById(R.id.background);
        error = hasViews.internalFindViewById(R.id.error);
        listView = (ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView);
        refreshContainer = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container);
        emptyElement = (TextView) hasViews.internalFindViewById(R.id.emptyElement);
        creditosFoto = (ImageView) hasViews.internalFindViewById(R.id.creditos_foto);
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each key is read only when present: a missing image key keeps the empty default, while a
        // key stored with a null value overwrites it with null.
        if (args_ != null) {
            if (args_.containsKey(ITEM_ARG)) {
                item = (ItemCategoriaTurismo) args_.getSerializable(ITEM_ARG);
            }
            if (args_.containsKey(IMAGE_URL_ARG)) {
                imageUrl = args_.getString(IMAGE_URL_ARG);
            }
            if (args_.containsKey(IMAGE_CREDIT_ARG)) {
                imageCredit = args_.getString(IMAGE_CREDIT_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items are cached before the parent's hook runs.
        inflater.inflate(R.menu.menu_list, menu);
        this.menuSearch = menu.findItem(R.id.menuSearch);
        this.menuMap = menu.findItem(R.id.menuMap);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue_;
        switch (item.getItemId()) {
            // Only the map item is consumed here; every other id falls through to the parent.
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
        // On the main thread the call runs at once; from any other thread it is posted to the main
        // thread without delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Skipped once the fragment has no activity, which guards posted calls that arrive
            // after it is detached.
            if (getActivity() != null) {
                super.setErrorVisibility(visibility);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ListTurismoFragment_.super.setErrorVisibility(visibility);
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
                        ListTurismoFragment_.super.showProgress();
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
                        ListTurismoFragment_.super.stopRefresh();
                    }
                }
            }, 0);
        }
    }

    @Override
    void populateViews(final GenericListModel list) {
        // The runnable captures the same list reference, so the posted call sees the exact model
        // passed in.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity() != null) {
                super.populateViews(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ListTurismoFragment_.super.populateViews(list);
                    }
                }
            }, 0);
        }
    }

    @Override
    void setEmptyText() {
        // Always posted with a 100 ms delay, even from the main thread, and it runs without an
        // attachment check.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListTurismoFragment_.super.setEmptyText();
            }
        }, 100);
    }

    @Override
    void setLoadingText() {
        // Direct on the main thread, posted otherwise, with no attachment check.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListTurismoFragment_.super.setLoadingText();
                }
            }, 0);
        }
    }

    @Override
    void clearEmptyText() {
        // Same routing as setLoadingText.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearEmptyText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListTurismoFragment_.super.clearEmptyText();
                }
            }, 0);
        }
    }

    @Override
    void clearAdapter() {
        // Same routing as setLoadingText.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.clearAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    ListTurismoFragment_.super.clearAdapter();
                }
            }, 0);
        }
    }

    @Override
    void showFotoDoDia(final String urlFoto, final String creditoFoto) {
        // Always posted, even when already on the main thread, so the image load started from init
        // in onViewChanged runs on a later main-loop turn after onViewCreated returns; no
        // attachment check is made when it runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ListTurismoFragment_.super.showFotoDoDia(urlFoto, creditoFoto);
            }
        }, 0);
    }

    @Override
    void getData() {
        // The parent's getData runs on a background executor and this method returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ListTurismoFragment_.super.getData();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught exception handler, on the
                    // executor's thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ListTurismoFragment> {

        /**
         * build always creates the subclass and gives it the builder's bundle as its arguments.
         */
        @Override
        public ListTurismoFragment build() {
            ListTurismoFragment_ fragment_ = new ListTurismoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ item(ItemCategoriaTurismo item) {
            // Calling this twice keeps only the last item, because the key is overwritten.
            args.putSerializable(ITEM_ARG, item);
            return this;
        }

        public FragmentBuilder_ imageUrl(String imageUrl) {
            // Passing null stores a null under the key, which then replaces the empty default when
            // the arguments are injected.
            args.putString(IMAGE_URL_ARG, imageUrl);
            return this;
        }

        public FragmentBuilder_ imageCredit(String imageCredit) {
            args.putString(IMAGE_CREDIT_ARG, imageCredit);
            return this;
        }
    }
}
