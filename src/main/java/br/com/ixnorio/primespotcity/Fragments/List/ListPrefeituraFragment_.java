/*
 * Adds view binding, resource injection and thread dispatch to the city-hall list fragment, as its
 * AndroidAnnotations annotations ask. onCreate swaps in this fragment's notifier, runs init_ to
 * fill the title string, color and API fields and call afterInject, then restores the prior
 * notifier. After the view is created, onViewChanged binds the layout's views and calls init.
 * View-touching overrides run on the main thread, posting when called from another thread, and
 * getData goes to a background executor. Unlike the news fragment, it has no spinner and no
 * category loading.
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

public final class ListPrefeituraFragment_
  extends ListPrefeituraFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view from onCreateView; internalFindViewById returns null while this is unset.
   */
  private View contentView_;
  /**
   * Registered with in init_ and fired from onViewCreated to call onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The listener registration inside init_ goes to the current notifier, which is why this one
    // is swapped in before init_ and the previous one restored afterward.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Resource and API fields are filled before super.onCreate, so the base onCreate can use them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a wrong target type fails at the caller's assignment.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The default fragment_list layout is inflated only if the superclass supplies no view.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // References to the destroyed hierarchy are cleared; onViewChanged sets them again when a new
    // view is created.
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
    // Needs an attached activity, which onCreate provides.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    prefeitura = resources_.getString(R.string.prefeitura);
    primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
    myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
    restApi = new RestApi_(getActivity());
    youtubeApi = new YoutubeApi_(getActivity());
    afterInject();
    // Required for onCreateOptionsMenu and onOptionsItemSelected below to be called.
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must follow onCreateView so contentView_ is set for the lookups in onViewChanged.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ListPrefeituraFragment_.FragmentBuilder_ builder() {
    return new ListPrefeituraFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    background = ((ImageView) hasViews.internalFindViewById(R.id.background));
    error = ((View) hasViews.internalFindViewById(R.id.error));
    listView = ((ObservableRecyclerView) hasViews.internalFindViewById(R.id.listView));
    refreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_container));
    emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
    creditosFoto = ((ImageView) hasViews.internalFindViewById(R.id.creditos_foto));
    // Runs once every view field has been looked up.
    init();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_list, menu);
    menuSearch = menu.findItem(R.id.menuSearch);
    menuMap = menu.findItem(R.id.menuMap);
    // The menu fields are set before super runs so the base class can use them.
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue_;
    switch (item.getItemId()) {
      // Map selection is consumed with true; other items go to the superclass.
      case R.id.menuMap:
        returnValue_ = true;
        menuMap();
        break;
      default:
        returnValue_ = super.onOptionsItemSelected(item);
        break;
    }
    return returnValue_;
  }

  @Override
  void setErrorVisibility(final int visibility) {
    // Called directly on the main thread, otherwise posted with no delay; in both cases nothing
    // happens once getActivity returns null.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity()!= null) {
        super.setErrorVisibility(visibility);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity()!= null) {
            ListPrefeituraFragment_.super.setErrorVisibility(visibility);
          }
        }

      }
      , 0);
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
            ListPrefeituraFragment_.super.showProgress();
          }
        }

      }
      , 0);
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
            ListPrefeituraFragment_.super.stopRefresh();
          }
        }

      }
      , 0);
    }
  }

  @Override
  void populateViews(final GenericListModel list) {
    // list is captured as final for the posted task.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity()!= null) {
        super.populateViews(list);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity()!= null) {
            ListPrefeituraFragment_.super.populateViews(list);
          }
        }

      }
      , 0);
    }
  }

  @Override
  void setEmptyText() {
    // Posted with a 100 ms delay even from the main thread, so it runs after UI tasks already
    // queued.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ListPrefeituraFragment_.super.setEmptyText();
      }

    }
    , 100);
  }

  @Override
  void setLoadingText() {
    // Dispatched like the guarded methods but called even without an attached activity, as are
    // clearEmptyText and clearAdapter.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setLoadingText();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          ListPrefeituraFragment_.super.setLoadingText();
        }

      }
      , 0);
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
          ListPrefeituraFragment_.super.clearEmptyText();
        }

      }
      , 0);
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
          ListPrefeituraFragment_.super.clearAdapter();
        }

      }
      , 0);
    }
  }

  @Override
  void getData() {
    // super.getData runs off the main thread and this returns immediately; a thrown Throwable goes
    // to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ListPrefeituraFragment_.super.getData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<ListPrefeituraFragment_.FragmentBuilder_, ListPrefeituraFragment>
  {


    @Override
    public ListPrefeituraFragment build() {
      // The subclass is built so fragments from the builder get injection and view binding.
      ListPrefeituraFragment_ fragment_ = new ListPrefeituraFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
