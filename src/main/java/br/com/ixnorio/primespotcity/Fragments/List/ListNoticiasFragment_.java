/*
 * Adds view binding, resource injection and thread dispatch to the news list fragment, as its
 * AndroidAnnotations annotations ask. onCreate installs this fragment's own view-change notifier,
 * runs init_ to fill the string, boolean, color and API fields and call afterInject, then restores
 * the previous notifier. Once the view exists, onViewCreated fires onViewChanged, which binds the
 * views, hooks the category spinner and calls init. View-touching methods below run on the main
 * thread, posted through UiThreadExecutor when called from elsewhere, while getData and
 * getCategorias go to BackgroundExecutor.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.Api.YoutubeApi_;
import br.com.ixnorio.primespotcity.Models.Categoria;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.R;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ListNoticiasFragment_
  extends ListNoticiasFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view set by onCreateView; internalFindViewById searches below it, so lookups return null
   * before onCreateView and after onDestroyView.
   */
  private View contentView_;
  /**
   * Holds the listener registered in init_ and, from onViewCreated, calls onViewChanged on this
   * fragment.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // registerOnViewChangedListener in init_ registers with whichever notifier is current, so this
    // fragment's notifier is swapped in first and the previous one is restored after
    // super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injection runs before super.onCreate, so the base class already has the resource values,
    // APIs and afterInject work when its onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: asking for the wrong view type fails with ClassCastException at the
    // caller's assignment, not here.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the superclass is kept; the news layout is inflated only when the
    // superclass returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_list_noticia, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Every bound view is dropped once its hierarchy is destroyed, so a fragment kept on the back
    // stack holds no old views; onViewChanged binds them again for the next view.
    contentView_ = null;
    toolbar = null;
    background = null;
    error = null;
    listView = null;
    refreshContainer = null;
    emptyElement = null;
    creditosFoto = null;
    spinner = null;
  }

  private void init_(Bundle savedInstanceState) {
    // getActivity is dereferenced directly, so this must run while an activity is attached, as it
    // is during onCreate.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    noticias = resources_.getString(R.string.noticias);
    maisItensNoticiaLink = resources_.getString(R.string.mais_itens_noticia_link);
    showMaisNoticias = resources_.getBoolean(R.bool.show_mais_noticias);
    primaryColor = ContextCompat.getColor(getActivity(), R.color.primaryColor);
    myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
    restApi = new RestApi_(getActivity());
    youtubeApi = new YoutubeApi_(getActivity());
    afterInject();
    // Without this flag the options-menu callbacks below are not called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // onViewChanged searches contentView_, so this must follow onCreateView, which has already
    // stored it.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ListNoticiasFragment_.FragmentBuilder_ builder() {
    return new ListNoticiasFragment_.FragmentBuilder_();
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
    spinner = ((Spinner) hasViews.internalFindViewById(R.id.spinner));
    // When the layout has no spinner, no selection listener is attached.
    if (spinner!= null) {
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // false with position -1 tells spinnerItemSelected that no item is selected.
          ListNoticiasFragment_.this.spinnerItemSelected(false, (-1));
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          ListNoticiasFragment_.this.spinnerItemSelected(true, position);
        }

      }
      );
    }
    // init is called only after every view field above has been looked up.
    init();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_list, menu);
    // Both items are stored before super runs, so the base class sees them set.
    menuSearch = menu.findItem(R.id.menuSearch);
    menuMap = menu.findItem(R.id.menuMap);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnValue_;
    switch (item.getItemId()) {
      // The map item is consumed here and reports true; every other item is passed to the
      // superclass.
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
    // On the main thread the call runs in place; elsewhere it is posted with no delay. Both paths
    // skip the call when no activity is attached, for example once the fragment is detached.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity()!= null) {
        super.setErrorVisibility(visibility);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity()!= null) {
            ListNoticiasFragment_.super.setErrorVisibility(visibility);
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
            ListNoticiasFragment_.super.showProgress();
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
            ListNoticiasFragment_.super.stopRefresh();
          }
        }

      }
      , 0);
    }
  }

  @Override
  void populateViews(final GenericListModel list) {
    // list is final so the posted task hands the same model to super.populateViews.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity()!= null) {
        super.populateViews(list);
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity()!= null) {
            ListNoticiasFragment_.super.populateViews(list);
          }
        }

      }
      , 0);
    }
  }

  @Override
  void setupSpinnerAdapter() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      if (getActivity()!= null) {
        super.setupSpinnerAdapter();
      }
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          if (getActivity()!= null) {
            ListNoticiasFragment_.super.setupSpinnerAdapter();
          }
        }

      }
      , 0);
    }
  }

  @Override
  void setEmptyText() {
    // Always posted, even from the main thread, with a 100 ms delay, so it runs after UI work
    // already queued on the main looper.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ListNoticiasFragment_.super.setEmptyText();
      }

    }
    , 100);
  }

  @Override
  void setLoadingText() {
    // Same dispatch as above, but the call is made whether or not an activity is attached;
    // clearEmptyText, clearAdapter and chooseCategoria behave the same way.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setLoadingText();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          ListNoticiasFragment_.super.setLoadingText();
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
          ListNoticiasFragment_.super.clearEmptyText();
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
          ListNoticiasFragment_.super.clearAdapter();
        }

      }
      , 0);
    }
  }

  @Override
  void chooseCategoria(final Categoria categoria) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.chooseCategoria(categoria);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          ListNoticiasFragment_.super.chooseCategoria(categoria);
        }

      }
      , 0);
    }
  }

  @Override
  void getData() {
    // Returns at once while super.getData runs on a background thread; any Throwable it throws is
    // handed to the default uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ListNoticiasFragment_.super.getData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  void getCategorias() {
    // Runs as a separate background task from getData, so the two can finish in either order.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ListNoticiasFragment_.super.getCategorias();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * build creates this subclass rather than the base class, so fragments made through the builder
   * get the injection and binding above.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<ListNoticiasFragment_.FragmentBuilder_, ListNoticiasFragment>
  {


    @Override
    public ListNoticiasFragment build() {
      ListNoticiasFragment_ fragment_ = new ListNoticiasFragment_();
      // args is the bundle filled through FragmentBuilder's argument setters.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
