/*
 * Shows a paged, pull-to-refresh list of content items under a parallax banner, leaving to
 * subclasses how data is fetched (getList), how the header is titled and what a tap does. init
 * wires the toolbar, RecyclerView and adapter and, when getDataOnStart is set, calls getData.
 * getData fetches on a background thread and hands the result to UI-thread helpers, which fill
 * itemsList and the adapter with a header row first. shouldLoadMore and offset are shared state:
 * getData clears the flag while it loads, and onRefresh resets both before fetching again.
 * getFragmentInstance maps a content type to its details fragment.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Activities.ContentActivity;
import br.com.ixnorio.primespotcity.Activities.DetailsActivity_;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Api.YoutubeApi;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsCidadeFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsEventosFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsLocalFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsNoticiasFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsPrefeituraFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsProjetoFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsServicoFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsTransporteFragment_;
import br.com.ixnorio.primespotcity.Fragments.Details.DetailsTurismoFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemCidade;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemEvento;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemLocal;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemPrefeitura;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemServico;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTransportes;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemTurismo;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.R;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.rest.spring.annotations.RestService;

/**
 * Subclasses set the protected configuration fields below in their constructors, so the values are
 * in place before init and setupAdapter read them.
 */
@EFragment
@OptionsMenu(R.menu.menu_list)
public abstract class ListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks,
        SearchView.OnQueryTextListener {

    /**
     * Injected once the menu is inflated and read in onCreateOptionsMenu to set visibility.
     */
    @OptionsMenuItem
    MenuItem menuSearch, menuMap;
    protected ContentType contentType;
    protected boolean hasThumbnail = false;
    /**
     * When false, nothing loads until the user pulls to refresh.
     */
    protected boolean getDataOnStart = true;
    /**
     * Guards getData: it is false while a fetch runs and after a short page, so repeated scroll or
     * refresh triggers do not start overlapping fetches.
     */
    protected boolean shouldLoadMore = true;
    protected boolean showSearchMenu = false;
    protected boolean showMapMenu = false;
    @ColorRes
    int primaryColor;
    /**
     * Zero means no placeholder; onBindViewHolder only sets one when this is non-zero.
     */
    protected int placeHolderRes = 0;
    protected int itemRowRes = R.layout.list_content_item;
    protected int backgroundRes = R.drawable.bg_splash;
    @ViewById
    ObservableRecyclerView listView;
    @ViewById ImageView background;
    @ViewById Toolbar toolbar;
    @ViewById SwipeRefreshLayout refreshContainer;
    @ViewById TextView emptyElement;
    @ViewById ImageView creditosFoto;
    @ViewById View error;
    /**
     * A page counts as full, and paging stays open, only when it has at least this many items.
     * With the default MAX_VALUE, any page that is actually returned closes paging.
     */
    protected int limit = Integer.MAX_VALUE;
    /**
     * Count of data items loaded so far, not counting the header. Zero tells populateAdapter that
     * the next page starts a fresh list and needs a header.
     */
    protected int offset = 0;
    private int mParallaxHeight;
    @Bean MyErrorHandler myErrorHandler;
    @RestService RestApi restApi;
    @RestService YoutubeApi youtubeApi;
    ContentListAdapter adapter;

    /**
     * Kept in step with the adapter's own list: both are cleared and appended together. The
     * adapter copies this list only once, when it is constructed.
     */
    ArrayList<ListItem> itemsList = new ArrayList<>();
    LinearLayoutManager mLayoutManager;

    @AfterInject
    void afterInject() {
        // AfterInject runs before the views are bound, so both REST clients have their root URL
        // and error handler before init can call getData.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
        youtubeApi.setRestErrorHandler(myErrorHandler);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Toolbar opacity follows scroll but stays between 0.3 and 1. For example, with
        // mParallaxHeight 140 and scrollY 70, alpha is 0.5; at scrollY 0 it is 0.3.
        float alpha = Math.min(1, Math.max(0.3f, (float) scrollY / mParallaxHeight));
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, primaryColor));
        // Null during the first call from init, which runs before the layout manager exists, so
        // the load-more check is skipped there.
        if (mLayoutManager != null) {

            int visibleItemCount = listView.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // Triggers when the last visible row is within five rows of the end. For example, with
            // 30 items, 8 visible and the first visible at 17: 30 - 8 = 22 <= 17 + 5, so loadMore
            // runs.
            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
                if (shouldLoadMore) {
                    loadMore();
                }
            }

        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @AfterViews
    void init() {
        // The fragment instance outlives configuration changes, so itemsList, offset and the
        // adapter survive while views are rebuilt. setupAdapter then reuses the existing adapter.
        setRetainInstance(true);

        background.setImageResource(backgroundRes);
        ((ContentActivity) getActivity()).setToolbar(toolbar);
        // Seventy percent of the banner height, so a 200 px banner gives 140 px. It must be set
        // before the first onScrollChanged, which divides scrollY by it.
        mParallaxHeight = getResources().getDimensionPixelSize(R.dimen.fragment_list_banner_size) * 7 / 10;
        // Applies the initial 0.3 toolbar alpha before any real scroll event arrives.
        onScrollChanged(0,true,true);

        listView.setScrollViewCallbacks(this);

        // Must exist before setupAdapter and getData, since onScrollChanged reads it to decide
        // whether to load more.
        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        setupAdapter();
        listView.setAdapter(adapter);
        Log.d("LIST", "init: ");

        refreshContainer.setOnRefreshListener(this);

        if (getDataOnStart) {
            getData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuMap.setVisible(showMapMenu);
        // Search is always hidden here, whatever showSearchMenu holds.
        menuSearch.setVisible(false);
    }

    @OptionsItem
    void menuMap() {
        Log.e("menu", "map");
        mapAction();
    }

    /**
     * Only logs here; it is reached from the map menu item.
     */
    void mapAction() {
        Log.e("menu", "aeho");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("SEARCH", "SUBMIT: " + query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("SEARCH", "CHANGED: " + newText);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("");
        listView.scrollBy(0,0);
    }

    @Background
    void getData() {
        Log.d("LIST", "getData: ");
        // Only one fetch at a time gets past this check. The flag is cleared before the network
        // call and set again only after a full page.
        if (shouldLoadMore) {
            shouldLoadMore = false;
            showProgress();
            setErrorVisibility(View.GONE);
            Log.d("LIST_FRAGMENT", "getData: ");
            // Blocking call on the background thread; it may return null or an empty list, and
            // both lead to the empty text.
            GenericListModel list = getList();
            // stopRefresh clears the empty text, so setEmptyText's 100 ms delay makes its message
            // land after that clear instead of being wiped by it.
            stopRefresh();
            if (list != null && list.getItens() != null && !list.getItens().isEmpty()) {
                // For example, with limit 20, a page of 20 keeps paging open, while a page of 15
                // closes it until the next refresh.
                shouldLoadMore = list.getItens().size() >= limit;
                populateViews(list);
            }
            else {
                setEmptyText();
            }
        }
    }

    @UiThread(delay = 100, propagation = UiThread.Propagation.REUSE)
    void setEmptyText() {
        emptyElement.setVisibility(View.VISIBLE);
        emptyElement.setText(R.string.no_content_to_show);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setLoadingText() {
        emptyElement.setVisibility(View.VISIBLE);
        emptyElement.setText(R.string.refreshing_content);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void clearEmptyText() {
        emptyElement.setVisibility(View.GONE);
        emptyElement.setText("");
    }

    @Override
    public void onStop() {
        Log.d("LIST", "onStop: ");
        stopRefresh();
        super.onStop();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setErrorVisibility(int visibility) {
        error.setVisibility(visibility);
    }

    @Override
    public void onRefresh() {
        // Empties both lists and sets offset to 0 so the next page gets a fresh header; the flag
        // must be reopened before getData or the guard would skip the fetch.
        clearAdapter();
        shouldLoadMore = true;
        getData();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showProgress() {
        setLoadingText();
        refreshContainer.setRefreshing(true);
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void stopRefresh() {
        Log.d("LIST", "stopRefresh: ");
        refreshContainer.setRefreshing(false);
        clearEmptyText();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void populateViews(GenericListModel list) {
        // offset is raised only after populateAdapter, because populateAdapter checks offset == 0
        // to decide whether to insert the header. For example, a first page of 10 gives a header
        // plus 10 rows, then offset becomes 10.
        populateAdapter(list);
        offset += list.getItens().size();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void clearAdapter() {
        offset = 0;
        if (adapter != null) {
            itemsList.clear();
            adapter.clearAll();
        }
    }

    void populateAdapter(GenericListModel list) {
        Log.d("LIST_FRAGMENT", "populateAdapter: ");
        // The first page resets itemsList and starts with a header, but only if there is data; an
        // empty first page shows the empty text instead.
        if (offset == 0) {
            itemsList.clear();
            if (!list.getItens().isEmpty()) {
                Log.d("LIST_FRAGMENT", "populateAdapter: title " + getTitle() + " subtitle " + getSubtitle());
                itemsList.add(new HeaderListItem(getTitle(), getSubtitle()));
                // A separate header instance goes into the adapter, because the adapter keeps its
                // own list apart from itemsList.
                adapter.add(new HeaderListItem(getTitle(), getSubtitle()));
            }
            else {
                setEmptyText();
            }
        }

        itemsList.addAll(list.getItens());
        adapter.addItems(list.getItens());
    }

    void setupAdapter() {
        if (adapter == null) {
            // Created once, so a retained fragment keeps its adapter and rows when the view is
            // recreated.
            adapter = new ContentListAdapter(itemsList, itemRowRes);
        }
    }

    /**
     * Substitui o fragmento atual da ContentActivity pelo fragmento informado.
     * @param sublistItem Fragmento interno a ser aberto
     */
    public void replaceFragmentWithSublist(Fragment sublistItem) {
        ((ContentActivity) getActivity()).replaceFragment(sublistItem);
    }

    /**
     * Hands the tapped item and this fragment's contentType to DetailsActivity through the
     * generated intent builder.
     */
    public void openDetailsInNewActivity(ListItem item) {
        DetailsActivity_.intent(getActivity())
                .item(item)
                .contentType(contentType)
                .start();
    }

    /**
     * Runs on getData's background thread, so it may block on network calls.
     */
    abstract GenericListModel getList();
    public abstract void onListItemClicked(ListItem item);
    public abstract String getTitle();
    public abstract String getSubtitle();

    /**
     * Does nothing here; onScrollChanged calls it near the list end while shouldLoadMore is true.
     */
    void loadMore() {
    }

    /**
     * Marker row type: getItemViewType detects it with instanceof to choose the header layout. It
     * has no images, and both constructors replace the "HEADER" default title.
     */
    class HeaderListItem extends ListItem {

        String title = "HEADER";
        String subtitle = "";

        HeaderListItem(String title) {
            this.title = title;
        }

        HeaderListItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public String getImage() {
            return null;
        }

        @Override
        public String getImageThumbnail() {
            return null;
        }

        @Override
        public List<String> getImages() {
            return null;
        }
    }

    /**
     * Holds its own copy of the rows. Callers must use add, addItems and clearAll so that the
     * matching change notifications fire.
     */
    public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder> {

        private List<ListItem> mList = new ArrayList<>();
        private final int cellResLayout;

        public void addItems(List<ListItem> newList) {
            mList.addAll(newList);
            // The start index is the old size. For example, a list of 1 header plus 10 new items
            // has size 11, so the range starts at 1 and spans 10.
            notifyItemRangeInserted(mList.size() - newList.size(), newList.size());
        }

        public void add(ListItem item) {
            mList.add(item);
            notifyItemInserted(mList.size() - 1);
        }

        public void clearAll() {
            mList.clear();
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final View mView;
            private final SimpleDraweeView mImageView;
            private final TextView titleText;
            private final TextView subtitleText;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (SimpleDraweeView) view.findViewById(R.id.content_image);
                titleText = (TextView) view.findViewById(R.id.content_title);
                subtitleText = (TextView) view.findViewById(R.id.content_subtitle);
            }

        }

        static final int NORMAL_CELL_TYPE = 0;
        static final int HEADER_TYPE = 1;

        /**
         * Copies the given list once; later changes to that list do not reach the adapter.
         */
        public ContentListAdapter(List<ListItem> items, int cellResLayout) {
            mList.addAll(items);
            this.cellResLayout = cellResLayout;
        }

        @Override
        public int getItemViewType(int position) {
            return (mList.get(position) instanceof HeaderListItem) ? HEADER_TYPE : NORMAL_CELL_TYPE;
        }

        @Override
        public ContentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header rows use the fixed header layout; every other row uses the layout chosen by
            // the fragment.
            int layoutRes = cellResLayout;
            if (viewType == HEADER_TYPE) {
                layoutRes = R.layout.list_content_item_header;
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            return new ContentListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ContentListAdapter.ViewHolder holder, int position) {
            final ListItem item = mList.get(position);
            holder.titleText.setText(item.getTitle());
            Log.d("LIST_FRAGMENT", "onBindViewHolder: sub="+item.getSubtitle());
            // Null or empty subtitles hide the view instead of leaving stale text from a recycled
            // holder.
            if (item.getSubtitle() != null && !item.getSubtitle().isEmpty()) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(item.getSubtitle());
            }
            else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            // Header rows get no image and no click listener, so tapping the header does nothing.
            if (getItemViewType(position) != HEADER_TYPE) {

                if (hasThumbnail) {
                    if (placeHolderRes != 0) {
                        GenericDraweeHierarchy hierarchy = holder.mImageView.getHierarchy();
                        hierarchy.setPlaceholderImage(placeHolderRes);
                    }
                    // Images load only when the fragment enables thumbnails.
                    IxnorioUtils.setImageWithProgressiveJpeg(holder.mImageView, item.getImageThumbnail());
                }

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is captured when the row is bound, so the click reports the
                        // row's current item to the subclass handler.
                        onListItemClicked(item);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Casts item to the model class that matches type. A mismatched item throws
     * ClassCastException, and a null type throws NullPointerException in the switch.
     */
    public static Fragment getFragmentInstance(ContentType type, ListItem item) {
        Fragment f = null;
        switch (type) {
            case CIDADE:
                f = DetailsCidadeFragment_.builder().cidade((ItemCidade)item).build();
                break;
            case PREFEITURA:
                f = DetailsPrefeituraFragment_.builder().prefeitura((ItemPrefeitura)item).build();
                break;
            case NOTICIAS:
                f = DetailsNoticiasFragment_.builder().noticia((ItemNoticia)item).build();
                break;
            case NOTICIAS_NOTIFICACAO:
                f = DetailsNoticiasFragment_.builder().noticia((ItemNoticia)item).abriuNotificacao(true).build();
                break;
            case LOCAIS:
                f = DetailsLocalFragment_.builder().local((ItemLocal)item).build();
                break;
            case EVENTOS:
                f = DetailsEventosFragment_.builder().evento((ItemEvento)item).build();
                break;
            case SERVICOS:
                f = DetailsServicoFragment_.builder().servico((ItemServico)item).build();
                break;
            case TRANSPORTES:
                f = DetailsTransporteFragment_.builder().transporte((ItemTransportes)item).build();
                break;
            case PROJETOS:
                f = DetailsProjetoFragment_.builder().projeto((ItemProjeto)item).build();
                break;
            case TURISMO:
                f = DetailsTurismoFragment_.builder().item((ItemTurismo)item).build();
                break;
        }

        // Null for any content type without a case above, such as GABINETE.
        return f;
    }
}
