/*
 * Lets the user pick the subject of a new request from services fetched from a REST API, with a
 * text search and a category menu to narrow the list. afterInject configures the client, and init
 * sets up the toolbar and search before getServicos runs off the UI thread. That thread gets a
 * token, sets a Bearer header, loads the services, then builds both lists on the UI thread.
 * servicosAll keeps the full download, while servicos is the shown copy that filterData and
 * filterCategoria clear and refill before notifying the adapter. A subject tap opens the
 * new-request screen, and an OK from it closes this screen with OK as well.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria;

import android.app.SearchManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.TokenRequest;
import br.com.ixnorio.primespotcity.Api.VitoriaApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicServico;
import br.com.ixnorio.primespotcity.Models.Vitoria.Token;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.ColapseAnimation;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_fala_vitoria_assunto)
public class FalaVitoriaAssuntosActivity extends AppCompatActivity{

    @RestService
    VitoriaApi vitoriaApi;

    @Bean
    MyErrorHandler errorHandler;

    @ViewById
    SearchView search;

    @ViewById
    ProgressBar progress;

    @ViewById
    RecyclerView recyclerAssuntos, recyclerCategorias;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView categoria;

    private String token;
    private ArrayList<SicServico> servicosAll, servicos;
    private ArrayList<SicServico.AreaServico> categorias;
    private ServicosAdapter adapter;

    /**
     * Request code passed to startForResult and matched by novoChamadoResult.
     */
    public static final int COD_NOVO_CHAMADO = 47798;
    String TAG = "SicVitoria";

    @AfterViews
    void init(){
        initToolbar();
        initSearch();
        getServicos();
    }

    @AfterInject
    void afterInject(){
        // Runs after injection, so the error handler and root URL are set before getServicos first
        // uses the client.
        vitoriaApi.setRestErrorHandler(errorHandler);
        vitoriaApi.setRootUrl("https://dados.vitoria.es.gov.br/api/v2/");
    }

    @UiThread
    void initToolbar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Assunto do chamado");
        toolbar.setTitleTextColor(getResources().getColor(R.color.primaryColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow finishes without setting a result, so the caller gets no OK this way.
                finish();
            }
        });
    }

    void initSearch(){
        // Links the SearchView to this activity's searchable configuration.
        SearchManager searchManager =
                (SearchManager) getSystemService(SEARCH_SERVICE);
        search.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // adapter stays null until the background load succeeds, so typing before then
                // filters nothing. Returning false leaves the SearchView's default handling in
                // place.
                if(adapter != null)
                    filterData(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if(adapter != null)
                    filterData(query);

                return false;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search runs an empty query, which restores the full list.
                if(adapter != null)
                    filterData("");
                return false;
            }
        });
    }

    @Background
    void getServicos(){
        // show and hide are UI-thread methods, so this background method can change the spinner.
        show(progress);

        // A token is fetched first; without one the service list is never requested.
        Token newToken = vitoriaApi.getToken(new TokenRequest());

        if(newToken != null){
            token = newToken.getAccessToken();

            // The header is set on the client itself, so the next call carries the token.
            vitoriaApi.setHeader("Authorization", "Bearer "+token);
            servicosAll = vitoriaApi.getServicosSic();
            // A separate copy lets the filters clear servicos without losing servicosAll.
            servicos = servicosAll != null ? new ArrayList<>(servicosAll) : null;

            hide(progress);

            if(servicosAll != null){
                setAdapter();
                initCategorias();
            } else
                showToast("Não foi possível buscar dados par criar um chamado no momento.");
        } else {
            hide(progress);
            showToast("Não foi possível buscar dados par criar um chamado no momento.");
        }
    }

    public void filterData(String query){
        // NFD splits accented letters into a base letter plus a mark, and the regex drops the
        // non-ASCII marks. "Iluminação" becomes "Iluminacao", then "iluminacao", so typing with or
        // without accents matches the same way.
        String q = Normalizer.normalize(query, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
        servicos.clear();

        // An empty query restores every service in download order, unsorted.
        if(q.isEmpty())
            servicos.addAll(servicosAll);
        else {
            for (SicServico s: servicosAll) {
                String svcStr = Normalizer.normalize(s.getDescricao(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();

                // Matches a substring anywhere in the normalized description.
                if(svcStr.contains(q))
                    servicos.add(s);

            }
        }

        // Text search covers every category, so the category label resets.
        categoria.setText("TODOS");

        adapter.notifyDataSetChanged();
    }

    @UiThread
    void setAdapter(){
        recyclerAssuntos.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ServicosAdapter();
        recyclerAssuntos.setAdapter(adapter);
    }

    void initCategorias(){
        if(servicosAll != null && !servicosAll.isEmpty()) {
            categorias = new ArrayList<>();

            // Keeps the order in which areas first appear and skips services with no area.
            // contains compares areas with their equals method.
            for (SicServico s : servicosAll) {
                if (s.getArea() != null && !categorias.contains(s.getArea()))
                    categorias.add(s.getArea());
            }

            setAdapterCategorias();
        }
    }

    @Click
    void btnCategoriaClicked(){
        if(recyclerCategorias.getVisibility() == View.VISIBLE)
            closeMenu();
        else
            openMenu();
    }

    /**
     * A positive id keeps the services with that area id in download order. Zero or a negative id
     * restores the full list sorted by SicServico's natural order. For example,
     * setAdapterCategorias passes 0 and the "Mais Acessados" row passes -1, and both take the
     * sorted branch.
     */
    public void filterCategoria(int idCategoria){
        servicos.clear();
        if(idCategoria > 0){
            for (SicServico s: servicosAll) {
                if(s.getAreaId() == idCategoria)
                    servicos.add(s);
            }
        } else {
            servicos.addAll(servicosAll);
            Collections.sort(servicos);
        }

        adapter.notifyDataSetChanged();
    }

    @UiThread
    void setAdapterCategorias(){
        recyclerCategorias.setLayoutManager(new LinearLayoutManager(this));
        recyclerCategorias.setAdapter(new CategoriasAdapter());
        // The first list the user sees is therefore the full sorted one.
        filterCategoria(0);
    }

    private void openMenu(){
        ColapseAnimation animation = new ColapseAnimation(recyclerCategorias, 500, ColapseAnimation.EXPAND, this);
        recyclerCategorias.startAnimation(animation);
    }

    private void closeMenu() {
        ColapseAnimation animation = new ColapseAnimation(recyclerCategorias, 500, ColapseAnimation.COLLAPSE, this);
        recyclerCategorias.startAnimation(animation);
    }

    private class ServicosAdapter extends RecyclerView.Adapter<ServicosViewHolder>{

        @Override
        public ServicosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ServicosViewHolder(getLayoutInflater().inflate(R.layout.item_sic_assunto, parent, false));
        }

        @Override
        public void onBindViewHolder(final ServicosViewHolder holder, int position) {
            // The service is captured at bind time, and the click uses its id.
            final SicServico servico = servicos.get(position);
            holder.assunto.setText(servico.getDescricao());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the new-request screen for this service and waits for its result under
                    // COD_NOVO_CHAMADO.
                    FalaVitoriaNovoChamadoActivity_.intent(FalaVitoriaAssuntosActivity.this)
                            .idServico(servico.getId())
                            .startForResult(COD_NOVO_CHAMADO);
                }
            });
        }

        @Override
        public int getItemCount() {
            return servicos == null ? 0 : servicos.size();
        }
    }


    private class ServicosViewHolder extends RecyclerView.ViewHolder{
        TextView assunto;

        public ServicosViewHolder(View itemView) {
            super(itemView);
            assunto = (TextView) itemView.findViewById(R.id.assunto);
        }
    }

    private class CategoriasAdapter extends RecyclerView.Adapter<CategoriasViewHolder>{
        @Override
        public CategoriasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code, with no layout file.
            TextView text = new TextView(FalaVitoriaAssuntosActivity.this);
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setPadding(10, 10, 10, 10);
            text.setGravity(Gravity.CENTER);
            return new CategoriasViewHolder(text);
        }

        @Override
        public void onBindViewHolder(CategoriasViewHolder holder, final int position) {
            // Position 0 is a fixed "Mais Acessados" row, so the other rows are offset by one:
            // position 3 shows categorias.get(2).
            if (position > 0)
                holder.nome.setText(categorias.get(position-1).getDescricao());
            else
                holder.nome.setText("Mais Acessados");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position == 0) {
                        filterCategoria(-1);
                        categoria.setText("MAIS ACESSADOS");
                    } else {
                        filterCategoria(categorias.get(position - 1).getId());
                        categoria.setText(categorias.get(position-1).getDescricao().toUpperCase());
                    }

                    // Any selection closes the menu after filtering.
                    closeMenu();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The extra row is the fixed "Mais Acessados" entry.
            return categorias.size()+1;
        }
    }


    private class CategoriasViewHolder extends RecyclerView.ViewHolder{
        private TextView nome;
        public CategoriasViewHolder(View itemView) {
            super(itemView);
            // The whole item view is the TextView made in onCreateViewHolder.
            nome = (TextView) itemView;
        }
    }

    /**
     * show, hide and showToast run on the UI thread, so getServicos can call them from its
     * background thread.
     */
    @UiThread
    void show(View v){
        v.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hide(View v){
        v.setVisibility(View.GONE);
    }

    @UiThread
    void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @OnActivityResult(COD_NOVO_CHAMADO)
    void novoChamadoResult(int resultCode){
        // Only OK passes through; any other result leaves this screen open so another subject can
        // be picked.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category menu and leaves the screen only when the menu is
        // hidden.
        if(recyclerCategorias.getVisibility() == View.VISIBLE)
            closeMenu();
        else
            super.onBackPressed();

    }
}
