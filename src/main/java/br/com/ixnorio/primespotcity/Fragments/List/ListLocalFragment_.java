/*
 * Wires a category-local list fragment to its resources, arguments, API helpers and views, and
 * makes sure selected list operations run on the right thread. onCreate runs init_, which
 * registers this fragment as a view listener, reads a string and a color, copies the optional
 * category and subcategory arguments, creates the API helpers and then calls afterInject. Once the
 * view exists, onViewCreated notifies the listener, and onViewChanged looks up every view field
 * before it calls init(). View-touching methods run at once on the main thread or are posted to
 * it, while getData always runs on a background executor. The nested builder stores the arguments
 * that init_ later reads back.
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
import br.com.ixnorio.primespotcity.Models.ListItem.ItemSubcategoriaLocal;
import br.com.ixnorio.primespotcity.R;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListLocalFragment_
  extends ListLocalFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * The builder writes the literal keys "categoria" and "subcategoria", so these constants must
   * keep the same values or the arguments will not be found.
   */
  public final static String CATEGORIA_ARG = "categoria";
  public final static String SUBCATEGORIA_ARG = "subcategoria";
  private View contentView_;
  /**
   * Owned by this instance; listeners registered while it is the current notifier are the ones
   * notified in onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this fragment's notifier current, so the registration inside init_ attaches to it. The
    // previous notifier is restored after super.onCreate so that other components keep their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Yields null before onCreateView and after onDestroyView, so lookups made then leave the view
    // fields null.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // If the superclass supplies no view, the fragment_list layout is inflated and kept for later
    // lookups.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops every view reference so a destroyed hierarchy is not kept alive; onViewChanged fills
    // them again when the next view is created.
    contentView_ = null;
    toolbar = null;
    background = null;
    error = null;
    listView = null;
    refreshContainer = null;
    emptyElement = null;
    creditosFoto = null;
  }

  /**
   * The order matters: arguments are injected and the APIs created before afterInject, so
   * afterInject already sees categoria, subcategoria and the helpers. getActivity must be non-null
   * here, which holds because this runs from onCreate.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    locais = resources_.getString(R.string.locais);
    primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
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
    // Fires onViewChanged, so init() runs again after each view creation and not only once.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ListLocalFragment_.FragmentBuilder_ builder() {
    return new ListLocalFragment_.FragmentBuilder_();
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
    // init is called only after every view field has been assigned.
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = this.getArguments();
    // A missing bundle or a missing key leaves the field at whatever value it already holds.
    if (args_!= null) {
      if (args_.containsKey(CATEGORIA_ARG)) {
        categoria = ((ItemCategoriaLocal) args_.getSerializable(CATEGORIA_ARG));
      }
      if (args_.containsKey(SUBCATEGORIA_ARG)) {
        subcategoria = ((ItemSubcategoriaLocal) args_.getSerializable(SUBCATEGORIA_ARG));
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_list, menu);
    // The menu items are stored before super runs, so the superclass can use them.
    menuSearch = menu.findItem(R.id.menuSearch);
    menuMap = menu.findItem(R.id.menuMap);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean _handled;
    // Only the map item is handled here; any other item, including search, goes to the superclass.
    if (item.getItemId() == R.id.menuMap) {
      menuMap();
      _handled = true;
    } else {
      _handled = super.onOptionsItemSelected(item);
    }
    return _handled;
  }

  @Override
  void setErrorVisibility(final int visibility) {
    // Same pattern as the wrappers below: on the main thread the call runs directly, otherwise it
    // is posted with no delay. Either way it is skipped once getActivity is null, so a detached
    // fragment is not touched.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity()!= null) {
        super.setErrorVisibility(visibility);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity()!= null) {
            ListLocalFragment_.super.setErrorVisibility(visibility);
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
            ListLocalFragment_.super.showProgress();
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
            ListLocalFragment_.super.stopRefresh();
          }
        }

      }
      , 0);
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
            ListLocalFragment_.super.populateViews(list);
          }
        }

      }
      , 0);
    }
  }

  @Override
  void setEmptyText() {
    // Unlike the other wrappers, this one is always posted with a 100 ms delay, even from the main
    // thread, and it has no detached check.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ListLocalFragment_.super.setEmptyText();
      }

    }
    , 100);
  }

  @Override
  void setLoadingText() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // This wrapper, clearEmptyText and clearAdapter switch to the main thread but do not check
      // getActivity before the call.
      super.setLoadingText();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          ListLocalFragment_.super.setLoadingText();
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
          ListLocalFragment_.super.clearEmptyText();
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
          ListLocalFragment_.super.clearAdapter();
        }

      }
      , 0);
    }
  }

  @Override
  void getData() {
    // Every call runs the superclass fetch on a background thread. Any throwable goes to the
    // default uncaught-exception handler instead of being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ListLocalFragment_.super.getData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<ListLocalFragment_.FragmentBuilder_, ListLocalFragment>
  {


    @Override
    public ListLocalFragment build() {
      ListLocalFragment_ fragment_ = new ListLocalFragment_();
      // Applies the arguments gathered by the setters below; a setter that is never called leaves
      // its key absent.
      fragment_.setArguments(args);
      return fragment_;
    }

    public ListLocalFragment_.FragmentBuilder_ categoria(ItemCategoriaLocal categoria) {
      // This literal must match CATEGORIA_ARG, since injectFragmentArguments_ reads the value back
      // through the constant.
      args.putSerializable("categoria", categoria);
      return this;
    }

    public ListLocalFragment_.FragmentBuilder_ subcategoria(ItemSubcategoriaLocal subcategoria) {
      args.putSerializable("subcategoria", subcategoria);
      return this;
    }

  }

}
