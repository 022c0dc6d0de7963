/*
 * Lists the signed-in user's tickets and lets the user start a new one. getChamados runs on a
 * background thread. Each time, it requests a fresh token, keeps it in the token field, fetches
 * the list by the user's email and hands a non-empty list to setAdapter. A missing token, or a
 * null or empty list, shows layoutFail instead. Tapping a row opens the detail screen with that
 * ticket's id and the stored token. The floating button opens the subject screen for a result, and
 * RESULT_OK reloads the list through getChamados.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria;

import android.graphics.PorterDuff;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.TokenRequest;
import br.com.ixnorio.primespotcity.Api.VitoriaApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicChamado;
import br.com.ixnorio.primespotcity.Models.Vitoria.Token;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_fala_vitoria_new)
public class FalaVitoriaNewActivity extends AppCompatActivity {

    private static final int COD_NOVO_CHAMADO = 33879;

    @ViewById Toolbar toolbar;
    @ViewById FloatingActionButton fabAdd;
    @ViewById RecyclerView recyclerChamados;
    @ViewById LinearLayout layoutFail;
    @ViewById ProgressBar progress;
    /**
     * Null until a load succeeds and again while reloading; the adapter treats null as zero rows.
     */
    private ArrayList<SicChamado> chamados;
    /**
     * Access token from the most recent load; it is passed to the detail screen so that screen can
     * use it directly.
     */
    private String token;

    @RestService VitoriaApi vitoriaApi;

    @App PrimeApplication app;

    @Bean MyErrorHandler errorHandler;

    String TAG = "SicVitoria";
    /**
     * Stays null until the first non-empty list arrives; getChamados uses this to tell a reload
     * from the first load.
     */
    private ChamadosAdapter adapter;

    @AfterViews
    void init() {
        initToolbar();

        getChamados();
    }

    @AfterInject
    void afterInject() {
        // Runs before init, so the first getChamados already uses the error handler and root URL.
        vitoriaApi.setRestErrorHandler(errorHandler);
        vitoriaApi.setRootUrl("https://dados.vitoria.es.gov.br/api/v2/");
    }

    @UiThread
    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle("Chamados");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Background
    void getChamados() {
        // On a reload the old list is dropped first, on the UI thread with its notification.
        // getItemCount then returns 0, so the stale rows disappear while loading.
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chamados = null;
                    adapter.notifyDataSetChanged();
                }
            });
        }

        show(progress);

        // A new token is requested on every load rather than reusing the stored one.
        Token newToken = vitoriaApi.getToken(new TokenRequest());
        if (newToken != null) {
            Log.d(TAG, "getChamados: token received");

            token = newToken.getAccessToken();

            vitoriaApi.setHeader("Authorization", "Bearer " + token);
            // The new list reaches chamados only on the UI thread, in setAdapter.
            ArrayList<SicChamado> lista = vitoriaApi.getChamados(app.getUsuario().getEmail());

            // The spinner is hidden before branching, so every path that got a token clears it.
            hide(progress);

            // An empty list is handled like a failure and shows layoutFail rather than an empty
            // recycler.
            if (lista != null && !lista.isEmpty()) {
                hide(layoutFail);
                setAdapter(lista);
            } else {
                show(layoutFail);
            }

            // Logs the whole list as JSON, or the text "null" when the request returned nothing.
            Log.d(TAG, "getChamados: chamados " + new Gson().toJson(lista));
        } else {
            hide(progress);
            show(layoutFail);
            Log.d(TAG, "getChamados: token null");
        }
    }

    @UiThread
    void setAdapter(ArrayList<SicChamado> lista) {
        chamados = lista;
        recyclerChamados.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChamadosAdapter();
        recyclerChamados.setAdapter(adapter);
    }

    private class ChamadosAdapter extends RecyclerView.Adapter<ChamadosViewHolder> {

        @Override
        public ChamadosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChamadosViewHolder(getLayoutInflater().inflate(R.layout.item_sic_chamado, parent, false));
        }

        @Override
        public void onBindViewHolder(ChamadosViewHolder holder, int position) {
            // Only reached when getItemCount is above zero, so chamados is non-null here.
            final SicChamado chamado = chamados.get(position);

            holder.numeroChamado.setText("#" + chamado.getNumero());
            holder.tipoServico.setText(chamado.getServico().getDescricao());
            holder.status.setText(chamado.getStatus());
            holder.status.getBackground().setColorFilter(getResources().getColor(chamado.getStatusColor()), PorterDuff.Mode.SRC);

            // The list uses a shorter day.month.year pattern with no time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            holder.data.setText(sdf.format(chamado.getDataAbertura()));

            // The listener captures this row's ticket; a recycled holder gets a new listener on
            // rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // token is set before any adapter exists, so a tapped row always passes the
                    // token from the latest load.
                    FalaVitoriaDetalheChamadoActivity_.intent(FalaVitoriaNewActivity.this)
                            .idChamado(chamado.getId())
                            .token(token)
                            .start();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while chamados is cleared for a reload, which empties the list on screen.
            return chamados == null ? 0 : chamados.size();
        }
    }

    private class ChamadosViewHolder extends RecyclerView.ViewHolder {

        TextView numeroChamado, tipoServico, status, data;

        public ChamadosViewHolder(View itemView) {
            super(itemView);

            numeroChamado = (TextView) itemView.findViewById(R.id.numero_chamado);
            tipoServico = (TextView) itemView.findViewById(R.id.tipo_servico);
            status = (TextView) itemView.findViewById(R.id.status);
            data = (TextView) itemView.findViewById(R.id.data);
        }
    }

    @Click
    void fabAddClicked() {
        // The generated builder starts the subject screen and waits for its result code.
        FalaVitoriaAssuntosActivity_.intent(this).startForResult(COD_NOVO_CHAMADO);
    }

    @OnActivityResult(COD_NOVO_CHAMADO)
    void resultNovoChamado(int resultCode) {
        // Only RESULT_OK triggers a reload; a cancelled creation leaves the current list as it is.
        if (resultCode == RESULT_OK) {
            getChamados();
        }
    }

    @UiThread
    void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hide(View v) {
        v.setVisibility(View.GONE);
    }

    @UiThread
    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
