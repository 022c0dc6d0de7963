/*
 * Extends TicketsFragment to inject its fields, bind its views, menu and click listeners, and move
 * its methods onto the right thread. onCreate makes this fragment's own notifier current while
 * init_ injects resources and services and registers the fragment. onCreateView keeps the inflated
 * view. onViewCreated then fires the notifier, so onViewChanged looks up widgets in that view,
 * attaches listeners and calls init(). The UI-updating overrides run on the main thread, posting
 * themselves there when called from another thread. getData runs on a background executor.
 */
package br.com.ixnorio.primespotcity.Fragments.eSic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.Views.ExpandableHeightListView;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.Models.Esic.Ocorrencia;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketsFragment_
    extends TicketsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment through the static registerOnViewChangedListener, so this
        // fragment's notifier has to be the current one while init_ runs; the previous notifier is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set, and afterInject has
        // already run, when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, which leaves the widget fields
        // null in onViewChanged; the unchecked cast means a wrong widget type only fails where the
        // caller uses it.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view; the fragment_esic layout is used only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached to the container here, since the fragment's host adds the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_esic, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and every bound widget after the view is torn down; onViewChanged binds
        // them again when a new view is created.
        contentView_ = null;
        toolbar = null;
        listView = null;
        emptyElement = null;
        extraInfo = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity has to be non-null here, which holds when this runs from onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        ocorrenciasInfoExtraLink = resources_.getString(R.string.ocorrencias_info_extra_link);
        application = PrimeApplication_.getInstance();
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        // afterInject sees all four injected fields already set.
        afterInject();
        // Without this call the options menu callbacks below would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reaches onViewChanged because init_ registered this fragment with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is null if the layout has no view with that id.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        listView = ((ExpandableHeightListView) hasViews.internalFindViewById(R.id.listView));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        extraInfo = ((LinearLayout) hasViews.internalFindViewById(R.id.extra_info));
        View view_btn_extra = hasViews.internalFindViewById(R.id.btn_extra);
        if (view_btn_extra!= null) {
            view_btn_extra.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TicketsFragment_.this.btnExtraClicked();
                }

            }
            );
        }
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter item at the clicked position is cast to Ocorrencia, so the
                    // adapter must hold only Ocorrencia items.
                    TicketsFragment_.this.listViewItemClicked(((Ocorrencia) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // init() runs only after every widget is bound and both listeners are attached.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_esic, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result_;
        // Only menuAdd is handled here; returning true marks the click as consumed, and other
        // items go to the parent.
        if (item.getItemId() == R.id.menuAdd) {
            menuAddSelected();
            result_ = true;
        } else {
            result_ = super.onOptionsItemSelected(item);
        }
        return result_;
    }

    @Override
    void showProgress() {
        // On the main thread the parent method runs at once; from any other thread it is posted
        // with no delay. In both cases it is skipped when getActivity is null by then, so a
        // detached fragment is not touched.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.showProgress();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TicketsFragment_.super.showProgress();
                    }
                }

            }
            , 0L);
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
                        TicketsFragment_.super.stopRefresh();
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    void populateAdapter(final ArrayList<Ocorrencia> list) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.populateAdapter(list);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        TicketsFragment_.super.populateAdapter(list);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    void setEmptyText() {
        // Always posted, even from the main thread, and run after a 100 ms delay without the
        // getActivity check the other overrides make.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_.super.setEmptyText();
            }

        }
        , 100L);
    }

    @Override
    void setLoadingText() {
        // Unlike showProgress, this and the next two dispatchers make no getActivity check before
        // calling the parent.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setLoadingText();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TicketsFragment_.super.setLoadingText();
                }

            }
            , 0L);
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
                    TicketsFragment_.super.clearEmptyText();
                }

            }
            , 0L);
        }
    }

    @Override
    void setupAdapter() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupAdapter();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    TicketsFragment_.super.setupAdapter();
                }

            }
            , 0L);
        }
    }

    @Override
    void getData() {
        // The parent's getData runs off the main thread. If it calls populateAdapter, stopRefresh
        // or the text setters, those overrides post themselves back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketsFragment_.super.getData();
                } catch (Throwable t) {
                    // Any throwable is handed to the default uncaught exception handler for the
                    // worker thread, rather than left with the executor.
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler_ = Thread.getDefaultUncaughtExceptionHandler();
                    Thread threadHandler = Thread.currentThread();
                    uncaughtExceptionHandler_.uncaughtException(threadHandler, t);
                }
            }

        }
        );
    }

    /**
     * Creates instances of this class, typed as TicketsFragment, through builder().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TicketsFragment>
    {


        @Override
        public TicketsFragment build() {
            TicketsFragment_ fragment_ = new TicketsFragment_();
            // args is the bundle gathered by the FragmentBuilder base class.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
