/*
 * Shows the details of one ticket, picked by the idChamado extra. After the views are bound,
 * getInfoChamado runs on a background thread. It calls getChamado with the token extra, and if
 * that token is null or the call returns null, it requests a fresh token and tries again once. The
 * result goes into the chamado field, and then setInfo fills the text views and attaches two
 * adapters on the UI thread. Both adapters read chamado directly, so they are only created after
 * it is set.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria;

import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.TokenRequest;
import br.com.ixnorio.primespotcity.Api.VitoriaApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicArquivo;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicChamado;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicHistorico;
import br.com.ixnorio.primespotcity.Models.Vitoria.Token;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.GlideVideoThumbnailLoader;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_detalhe_chamado_sic)
public class FalaVitoriaDetalheChamadoActivity extends AppCompatActivity {

    @ViewById Toolbar toolbar;
    @ViewById TextView assunto, data, status, descricao, arquivosLabel, historicoLabel;
    @ViewById ProgressBar progress;
    @ViewById TextView msgFail;
    @ViewById LinearLayout info;
    @ViewById RecyclerView recyclerArquivos, recyclerHistorico;

    @App PrimeApplication app;

    @RestService VitoriaApi vitoriaApi;

    @Bean MyErrorHandler errorHandler;

    /**
     * Only positive ids lead to a request; token may be null, in which case a new one is fetched.
     */
    @Extra int idChamado;
    @Extra String token;

    /**
     * Written on the background thread in getInfoChamado and read on the UI thread by setInfo and
     * both adapters.
     */
    private SicChamado chamado;

    String TAG = "SicVitoria";

    @AfterViews
    void init() {
        initToolbar();

        // Any id of zero or below shows the failure message without touching the network.
        if (idChamado > 0) {
            getInfoChamado();
        } else {
            show(msgFail);
        }
    }

    @AfterInject
    void afterInject() {
        // @AfterInject runs before @AfterViews, so the client already has its error handler and
        // root URL when getInfoChamado makes its first call.
        vitoriaApi.setRestErrorHandler(errorHandler);
        vitoriaApi.setRootUrl("https://dados.vitoria.es.gov.br/api/v2/");
    }

    @UiThread
    void initToolbar() {
        // Must come before getSupportActionBar, which returns the bar built from this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the color is set here; the title text is filled in later by setInfo once the ticket
        // is known.
        toolbar.setTitleTextColor(getResources().getColor(R.color.primaryColor));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Background
    void getInfoChamado() {
        show(progress);

        if (token != null) {
            vitoriaApi.setHeader("Authorization", "Bearer " + token);
            // The ticket is looked up by its id together with the signed-in user's email.
            chamado = vitoriaApi.getChamado(idChamado, app.getUsuario().getEmail());

            if (chamado != null) {
                hide(progress);
                setInfo();
            } else {
                // A null ticket with the supplied token leads to one retry with a freshly
                // requested token; a second null ends in the failure message.
                Token newToken = vitoriaApi.getToken(new TokenRequest());
                if (newToken != null) {
                    vitoriaApi.setHeader("Authorization", "Bearer " + newToken.getAccessToken());
                    chamado = vitoriaApi.getChamado(idChamado, app.getUsuario().getEmail());

                    // The spinner is hidden before the result is checked, so both success and
                    // failure clear it.
                    hide(progress);

                    if (chamado != null) {
                        setInfo();
                    } else {
                        hide(progress);
                        show(msgFail);
                    }
                } else {
                    hide(progress);
                    show(msgFail);
                }
            }
        } else {
            // With no token extra, a token is requested first and then the same single fetch and
            // checks follow.
            Token newToken = vitoriaApi.getToken(new TokenRequest());
            if (newToken != null) {
                vitoriaApi.setHeader("Authorization", "Bearer " + newToken.getAccessToken());
                chamado = vitoriaApi.getChamado(idChamado, app.getUsuario().getEmail());

                hide(progress);

                if (chamado != null) {
                    setInfo();
                } else {
                    show(msgFail);
                }
            } else {
                hide(progress);
                show(msgFail);
            }
        }
    }

    @UiThread
    void setInfo() {
        // For example, numero 1234 gives the title "Chamado #1234".
        toolbar.setTitle("Chamado #" + chamado.getNumero());

        assunto.setText(chamado.getServico().getDescricao());

        // Day/month/year with a 24-hour time; a new formatter is created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        data.setText(sdf.format(chamado.getDataAbertura()));

        status.setText(chamado.getStatus());
        // The badge background is tinted with the color resource from getStatusColor, and SRC mode
        // replaces the drawable's own color with that tint.
        status.getBackground().setColorFilter(getResources().getColor(chamado.getStatusColor()), PorterDuff.Mode.SRC);

        descricao.setText(chamado.getDescricao());

        // A null or empty attachment list hides only the label; the recycler gets no adapter.
        if (chamado.getArquivos() == null || chamado.getArquivos().isEmpty()) {
            arquivosLabel.setVisibility(View.GONE);
        } else {
            // Attachments are laid out six per row, each cell holding a 60dp high thumbnail.
            recyclerArquivos.setLayoutManager(new GridLayoutManager(this, 6));
            recyclerArquivos.setAdapter(new ArquivosAdapter());
        }

        if (chamado.getHistoricos() == null || chamado.getHistoricos().isEmpty()) {
            historicoLabel.setVisibility(View.GONE);
        } else {
            recyclerHistorico.setLayoutManager(new LinearLayoutManager(this));
            recyclerHistorico.setAdapter(new HistoricosAdapter());
        }

        // The info container is shown only after every field and list is filled.
        show(info);
    }

    /**
     * Reads the history list from chamado at bind time, so rows always match the loaded ticket.
     */
    private class HistoricosAdapter extends RecyclerView.Adapter<HistoricosViewHolder> {

        @Override
        public HistoricosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoricosViewHolder(getLayoutInflater().inflate(R.layout.item_historico, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoricosViewHolder holder, int position) {
            SicHistorico historico = chamado.getHistoricos().get(position);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // Each entry's date is shown with a leading "» " marker in the same pattern as the
            // opening date.
            holder.data.setText("» " + sdf.format(historico.getData()));

            holder.descricao.setText(historico.getDescricao());
        }

        @Override
        public int getItemCount() {
            // Returns 0 while no ticket or history list is loaded, so binding never reaches a null
            // list.
            return (chamado != null && chamado.getHistoricos() != null) ? chamado.getHistoricos().size() : 0;
        }
    }

    private class HistoricosViewHolder extends RecyclerView.ViewHolder {

        TextView data, descricao;

        public HistoricosViewHolder(View itemView) {
            super(itemView);

            data = (TextView) itemView.findViewById(R.id.data);
            descricao = (TextView) itemView.findViewById(R.id.descricao);
        }
    }

    private class ArquivosAdapter extends RecyclerView.Adapter<ArquivosViewHolder> {

        @Override
        public ArquivosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a plain ImageView built in code: full cell width, 60dp converted to
            // pixels for height, and 4 raw pixels of padding.
            ImageView iv = new ImageView(FalaVitoriaDetalheChamadoActivity.this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IxnorioUtils.dpToPx(FalaVitoriaDetalheChamadoActivity.this, 60)));
            iv.setPadding(4, 4, 4, 4);
            return new ArquivosViewHolder(iv);
        }

        @Override
        public void onBindViewHolder(ArquivosViewHolder holder, int position) {
            SicArquivo arquivo = chamado.getArquivos().get(position);
            Log.d(TAG, "onBindViewHolder: " + arquivo.getUrl());

            // String.matches needs the whole type to match, so "png" counts as an image, while
            // "PNG", "mp4" or any other value goes to the video thumbnail branch.
            if (arquivo.getTipo().matches("jpg|jpeg|png|gif|bmp")) {
                Glide.with(FalaVitoriaDetalheChamadoActivity.this)
                        .load(arquivo.getUrl())
                        .into(holder.imagem);
            } else {
                // Non-image types use GlideVideoThumbnailLoader with the same URL to produce a
                // preview frame.
                Glide.with(FalaVitoriaDetalheChamadoActivity.this).using(new GlideVideoThumbnailLoader())
                        .load(arquivo.getUrl())
                        .into(holder.imagem);
            }
        }

        @Override
        public int getItemCount() {
            return (chamado != null && chamado.getArquivos() != null) ? chamado.getArquivos().size() : 0;
        }
    }

    private class ArquivosViewHolder extends RecyclerView.ViewHolder {
        ImageView imagem;

        public ArquivosViewHolder(View itemView) {
            super(itemView);

            // The cast holds because onCreateViewHolder passes an ImageView as the item view.
            imagem = (ImageView) itemView;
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
