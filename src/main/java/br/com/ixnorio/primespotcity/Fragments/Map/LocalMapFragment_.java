/*
 * Shows a map fragment built on LocalMapFragment: it wires up the views, the fragment arguments
 * and a RestApi_ client, and moves several map and data methods onto the UI thread or a background
 * executor. onCreate installs this instance's notifier around init_, which registers the fragment
 * as a view listener, reads the selected category and subcategory from the arguments and creates
 * the REST client. After onCreateView returns a view (fragment_map if the superclass gives none),
 * onViewCreated fires the notifier. That calls onViewChanged, which looks up the views, attaches
 * the filter click and then calls init(). onDestroyView clears those view fields again.
 */
package br.com.ixnorio.primespotcity.Fragments.Map;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCategoriaLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemSubcategoriaLocal;
import br.com.ixnorio.primespotcity.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalMapFragment_
    extends LocalMapFragment
    implements HasViews, OnViewChangedListener
{

    public final static String SELECTED_CAT_ARG = "selectedCat";
    public final static String SELECTED_SUB_CAT_ARG = "selectedSubCat";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in init_ attaches
        // this fragment to onViewChangedNotifier_. The previous notifier is restored afterwards so
        // that other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView. The cast is unchecked, so a view of
     * the wrong type only fails with ClassCastException at the caller.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout from the superclass takes precedence, and fragment_map is inflated only when it
        // returns null. attachToRoot is false because the fragment manager attaches the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the old view hierarchy be freed while the fragment
        // itself stays alive, for example on the back stack.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        filter = null;
        drawerLayout = null;
        listView = null;
        check_uncheck = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The REST client is created during onCreate, before init() can use it.
        restApi = new RestApi_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only once the view exists, so every lookup in it finds the inflated
        // layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LocalMapFragment_.FragmentBuilder_ builder() {
        return new LocalMapFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        filter = hasViews.internalFindViewById(R.id.filter);
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        listView = ((ExpandableListView) hasViews.internalFindViewById(R.id.listView));
        check_uncheck = ((TextView) hasViews.internalFindViewById(R.id.check_uncheck));
        // If the layout has no filter view, no click handler is attached and filterClicked is
        // never triggered from here.
        if (filter != null) {
            filter.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    filterClicked();
                }

            });
        }
        // init() runs after all the view fields are assigned, but any of them may still be null if
        // its id is missing from the layout.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only keys that are present overwrite the fields, so a missing argument leaves the
            // field's default value. A value of another type throws ClassCastException.
            if (args_.containsKey(SELECTED_CAT_ARG)) {
                selectedCat = ((ItemCategoriaLocal) args_.getSerializable(SELECTED_CAT_ARG));
            }
            if (args_.containsKey(SELECTED_SUB_CAT_ARG)) {
                selectedSubCat = ((ItemSubcategoriaLocal) args_.getSerializable(SELECTED_SUB_CAT_ARG));
            }
        }
    }

    @Override
    public void setupMap() {
        // The superclass setupMap is posted to the main thread without delay. The getActivity
        // check skips it if the fragment has been detached by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (getActivity()!= null) {
                    LocalMapFragment_.super.setupMap();
                }
            }

        }, 0L);
    }

    @Override
    public void loadData() {
        // The superclass loadData runs on a background thread and is skipped when detached. Any
        // throwable is passed to the default uncaught exception handler instead of being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    if (getActivity()!= null) {
                        LocalMapFragment_.super.loadData();
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void setData() {
        // Like setupMap, setData runs on the main thread and is skipped once the activity is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (getActivity()!= null) {
                    LocalMapFragment_.super.setData();
                }
            }

        }, 0L);
    }

    @Override
    public void updateMarkers() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (getActivity()!= null) {
                    LocalMapFragment_.super.updateMarkers();
                }
            }

        }, 0L);
    }

    @Override
    public void setUpClusterer() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                if (getActivity()!= null) {
                    LocalMapFragment_.super.setUpClusterer();
                }
            }

        }, 0L);
    }

    @Override
    public void buildGoogleApiClient() {
        // Unlike loadData, this background task has no getActivity check, so it runs even after
        // the fragment is detached.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    LocalMapFragment_.super.buildGoogleApiClient();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * build creates a LocalMapFragment_ so that all the wiring above applies, but it returns it
     * typed as the base class.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<LocalMapFragment_.FragmentBuilder_, LocalMapFragment>
    {


        @Override
        public LocalMapFragment build() {
            LocalMapFragment_ fragment_ = new LocalMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public LocalMapFragment_.FragmentBuilder_ selectedCat(ItemCategoriaLocal selectedCat) {
            // Passing null still stores the key, so injectFragmentArguments_ then assigns null to
            // the field.
            args.putSerializable(SELECTED_CAT_ARG, selectedCat);
            return this;
        }

        public LocalMapFragment_.FragmentBuilder_ selectedSubCat(ItemSubcategoriaLocal selectedSubCat) {
            args.putSerializable(SELECTED_SUB_CAT_ARG, selectedSubCat);
            return this;
        }

    }

}
