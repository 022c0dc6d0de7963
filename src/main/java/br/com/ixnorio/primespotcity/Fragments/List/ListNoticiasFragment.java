/*
 * Shows news items filtered by a category that the user picks from a spinner. Categories are
 * fetched in the background behind a leading "Todas" entry with id -1. The spinner is filled or,
 * when no categories came back, hidden with that entry chosen directly. Choosing a category resets
 * paging and fetches pages of 15. If showMaisNoticias is set, a "Ver todas as notícias" row is
 * appended to each non-empty page, and clicking it opens maisItensNoticiaLink in a browser.
 */
package br.com.ixnorio.primespotcity.Fragments.List;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Models.Categoria;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.GenericListModel;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.Models.ListItem.ListItem;
import br.com.ixnorio.primespotcity.Models.ListModels;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.BooleanRes;
import org.androidannotations.annotations.res.StringRes;

@EFragment(R.layout.fragment_list_noticia)
public class ListNoticiasFragment extends ListFragment {

    @StringRes
    String noticias;

    @Override
    public String getTitle() {
        return noticias;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @StringRes
    String maisItensNoticiaLink;

    /**
     * Stays null until a category is chosen, and getList returns null while it is null.
     */
    Categoria categoriaSelecionada;
    List<Categoria> categoriaList = new ArrayList<>();
    ArrayList<String> nomesCategoriasList = new ArrayList<>();

    ArrayAdapter<String> spinnerAdapter;

    @ViewById
    Spinner spinner;

    @BooleanRes
    boolean showMaisNoticias;

    /**
     * Data is not fetched on start; loading begins when chooseCategoria runs and calls getData.
     */
    public ListNoticiasFragment(){
        getDataOnStart = false;
        contentType = ContentType.NOTICIAS;
        hasThumbnail = true;
        placeHolderRes = R.drawable.noticias_placeholder;
        itemRowRes = R.layout.list_content_item_round;
        backgroundRes = R.drawable.bg_noticias;
        showSearchMenu = true;

        limit = 15;
    }

    @Override
    public void init() {
        // Starts the category fetch, which runs in the background, before the superclass setup.
        getCategorias();
        super.init();
    }

    @Background
    void getCategorias() {
        nomesCategoriasList.clear();
        categoriaList.clear();
        // The id -1 sentinel is always first, so position 0 means all news. The names list is
        // rebuilt in the same order, which keeps it index-aligned with categoriaList.
        categoriaList.add(new Categoria(-1, "Todas"));

        List<Categoria> categorias = restApi.getCategoriasNoticiaList();
        // A null or empty response leaves only the sentinel, and the spinner is then hidden.
        if (categorias != null && !categorias.isEmpty()) {
            categoriaList.addAll(categorias);
        }

        for (Categoria categoria : categoriaList) {
            nomesCategoriasList.add(categoria.getNome());
        }

        setupSpinnerAdapter();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void setupSpinnerAdapter() {
        // With only "Todas" there is nothing to pick, so the spinner is hidden and that entry is
        // chosen directly. Otherwise the spinner's own selection event calls chooseCategoria once
        // the adapter is set.
        if (nomesCategoriasList.size() <= 1) {
            spinner.setVisibility(View.GONE);
            chooseCategoria(categoriaList.get(0));
        } else {
            spinner.setVisibility(View.VISIBLE);
            spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, nomesCategoriasList);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            spinner.setAdapter(spinnerAdapter);
        }
    }

    @Override
    GenericListModel getList() {
        ListModels.ListNoticias list = null;
        if (categoriaSelecionada != null) {
            // The id -1 sentinel selects the unfiltered endpoint, and any other id is passed as a
            // filter.
            if (categoriaSelecionada.getId() == -1) {
                list = restApi.getNoticiaList(
                        limit, offset
                );
            } else {
                list = restApi.getNoticiaList(
                        categoriaSelecionada.getId(), limit, offset
                );
            }

            if (showMaisNoticias && list != null && !list.getItens().isEmpty()) {
                ItemNoticia itemAbrirTodas = new ItemNoticia();
                itemAbrirTodas.setTitulo("Ver todas as notícias");

                // The extra row counts toward the size check below. For example, 14 news plus the
                // row make 15, which is not below limit 15, so shouldLoadMore stays true.
                list.getItens().add(itemAbrirTodas);
            }

            // A failed request (null list) keeps loading more enabled
            shouldLoadMore = !(list != null && list.getItens().size() < limit);
        }
        return list;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void chooseCategoria(Categoria categoria) {
        categoriaSelecionada = categoria;
        // Re-enables paging for the new category and empties the list before the first page is
        // fetched.
        shouldLoadMore = true;
        clearAdapter();
        getData();
    }

    @Override
    void populateViews(GenericListModel list) {
        super.populateViews(list);
        // The "see all" row ending each page is no news item, so the next page starts after the
        // news alone.
        if (showMaisNoticias) {
            offset--;
        }
    }

    @Override
    void loadMore() {
        // Fetches the next page for the current category, using the offset left by populateViews.
        getData();
    }

    @Override
    public void onListItemClicked(ListItem item) {
        if (!showMaisNoticias) {
            openDetailsInNewActivity(item);
        }else{
            // The "see all" row is recognised only by the title literal set in getList; a news
            // item with exactly that title would also open the link.
            if (item.getTitle().equals("Ver todas as notícias")){
                IxnorioUtils.webIntent(getActivity(), maisItensNoticiaLink);
            }else{
                openDetailsInNewActivity(item);
            }
        }
    }

    @ItemSelect
    public void spinnerItemSelected(boolean selected, int position) {
        // The position indexes categoriaList directly, which relies on it being aligned with
        // nomesCategoriasList.
        chooseCategoria(categoriaList.get(position));
    }

}
