/*
 * Shows one bus stop with the lines that serve it and each line's next arrival, refreshed every 30
 * seconds while the screen is visible. afterViews prepares the views, the REST client, the
 * progress dialog, the maps and the handlers, then calls loadData to fetch the lines off the UI
 * thread. updateListAndLoadPrevisoes swaps the lines in on the UI thread and starts
 * loadPrevisaoForEachLinha, which fills one of two forecast maps according to R.bool.transcol and
 * then refreshes the list. The adapter binds rows from linhas and those maps, which background
 * threads write while the UI thread reads them. onResume starts the refresh loop and the dialog
 * watcher, onPause removes both, and buttonBusUpdate restarts the whole cycle.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.OnibusApi;
import br.com.ixnorio.primespotcity.Models.Vitoria.DadosPrevisao;
import br.com.ixnorio.primespotcity.Models.Vitoria.Linha;
import br.com.ixnorio.primespotcity.Models.Vitoria.PontoOnibus;
import br.com.ixnorio.primespotcity.Models.Vitoria.Previsao;
import br.com.ixnorio.primespotcity.R;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_vitoria_ponto)
public class PontoActivity extends AppCompatActivity {
    String TAG = PontoActivity.class.getSimpleName();

    /**
     * Stop to show, passed through the generated intent builder; afterViews and loadData
     * dereference it, so it must be supplied.
     */
    @Extra
    PontoOnibus ponto;

    @ViewById
    RecyclerView listView;

    @ViewById
    ImageView busUpdate;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView pontoLabel;

    @ViewById
    TextView endereco;

    @ViewById
    TextView bairro;

    @ViewById
    TextView referencia;

    @RestService
    OnibusApi restApi;

    @Bean
    MyErrorHandler myErrorHandler;

    /**
     * Starts as an empty list in afterViews and is replaced whole by updateListAndLoadPrevisoes;
     * the adapter, the sort, the dialog watcher and the forecast loop all read it.
     */
    private ArrayList<Linha> linhas;

    /**
     * Forecast per Linha.id for the non-transcol API. A key mapped to null means the request
     * finished without a forecast, while a missing key means it has not run yet.
     */
    private Map<String, Previsao> idPrevisaoMap;

    /**
     * Forecast list per Linha.linhaId for the transcol API, fetched once per distinct linhaId.
     */
    private Map<String, ArrayList<DadosPrevisao>> idPrevisaoMapTranscol;

    /**
     * Replaced by buttonBusUpdate, so dismissProgress closes whichever dialog was shown last.
     */
    private ProgressDialog progress;

    /**
     * Runs the update loop; it is created in afterViews on the UI thread, so its callbacks run
     * there too.
     */
    private Handler mHandler;
    /**
     * Runs waitForLastPrevisao once a second until the dialog can be closed.
     */
    Handler mHandlerDialog;

    private Runnable update = new Runnable() {
        public void run() {
            // The load runs in the background, so the next run is scheduled 30 s after this one
            // starts, not after its requests finish. While linhas is still empty, as it is until
            // loadData delivers, no request is made.
            loadPrevisaoForEachLinha(linhas);
            //atualiza a tela a cada 30s
            mHandler.postDelayed(this, 30 * 1000);
        }
    };

    // Verifica a cada segundo se a previsao da ultima linha ja chegou para fechar o dialogo
    private Runnable waitForLastPrevisao = new Runnable() {
        public void run() {
            // Also stores the adapter in the myAdapter field.
            myAdapter = (MyAdapter) listView.getAdapter();

            // getViewHolder() is non-null only after some row has been bound. A refresh may since
            // have brought no lines, and then there is no forecast left to wait for.
            if (myAdapter != null) {
                if ((myAdapter.getViewHolder() != null) && (myAdapter.getViewHolder().labelRestante.getText().toString() != null)) {
                    if (linhas.isEmpty()) {
                        dismissProgress();
                        mHandlerDialog.removeCallbacksAndMessages(null);
                        return;
                    }

                    Log.d("Onibus", "run: " +linhas.get(linhas.size()-1).linhaId + " " + linhas.get(linhas.size()-1).id);

                    // Forecasts are fetched in list order, so an entry for the last line means the
                    // load has finished. A line without a forecast has an entry too, holding null.
                    if (getResources().getBoolean(R.bool.transcol)) {
                        if (idPrevisaoMapTranscol.containsKey(linhas.get(linhas.size()-1).linhaId)) {
                            dismissProgress();
                            mHandlerDialog.removeCallbacksAndMessages(null);
                            return;
                        }
                    } else {
                        if (idPrevisaoMap.containsKey(linhas.get(linhas.size()-1).id)) {
                            dismissProgress();
                            mHandlerDialog.removeCallbacksAndMessages(null);
                            return;
                        }
                    }
                }
            }

            // Reposts itself until a branch above returns, or until onPause or buttonBusUpdate
            // removes it.
            mHandlerDialog.postDelayed(this, 1000);
        }
    };

    /**
     * Starts an immediate forecast refresh and the dialog watcher, both on the handlers that
     * afterViews created while the activity was being set up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //REFRESH UI
        mHandler.post(update);

        mHandlerDialog.post(waitForLastPrevisao);
    }

    @Override
    protected void onPause() {
        // Removing every pending callback stops both chains while the screen is hidden; requests
        // already running in the background still finish and write to the maps.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerDialog.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Order matters here: the adapter, linhas, the maps and both handlers must exist before
     * loadData's result arrives and before onResume posts to the handlers.
     */
    @AfterViews
    public void afterViews() {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new MyAdapter());

        pontoLabel.setText("Ponto " + ponto.numeroPonto);

        endereco.setText(ponto.endereco != null ? ponto.endereco : "");
        bairro.setText(ponto.bairro != null ? ponto.bairro : "");
        referencia.setText(ponto.referencia != null ? ponto.referencia : "");

        // Base URL comes from a string resource, and failed requests are passed to MyErrorHandler.
        restApi.setRootUrl(getString(R.string.onibus_ws));
        restApi.setRestErrorHandler(myErrorHandler);

        linhas = new ArrayList<>();

        // The dialog stays up until waitForLastPrevisao sees the last line's forecast.
        progress = new ProgressDialog(PontoActivity.this);
        progress.setMessage("Aguarde...");
        progress.show();

        // Wrapped as synchronized maps because background requests write them while the UI thread
        // binds rows from them.
        idPrevisaoMap = Collections.synchronizedMap(new HashMap<>());

        idPrevisaoMapTranscol = Collections.synchronizedMap(new HashMap<>());

        mHandler = new Handler();

        mHandlerDialog = new Handler();

        loadData();
    }

    /**
     * Fetches the stop's lines: the transcol API is keyed by ponto.codigo, the other by
     * ponto.numeroPonto. A null result stops here and leaves the list as it was.
     */
    @Background
    public void loadData() {
        // A finishing activity skips the request.
        if (!isFinishing()) {
            ArrayList<Linha> lista;

            if (getResources().getBoolean(R.bool.transcol)) {
                lista = restApi.getLinhas(ponto.codigo);
            } else {
                lista = restApi.getLinhas(ponto.numeroPonto);
            }

            if (lista != null)
                updateListAndLoadPrevisoes(lista);
        }
    }

    /**
     * Runs off the UI thread with one request per line, then sorts and refreshes. The non-transcol
     * map is cleared first, so waitForLastPrevisao waits for fresh entries rather than old ones.
     */
    @Background
    public void loadPrevisaoForEachLinha(List<Linha> linhaList) {
        if (!isFinishing()) {
            Log.d("", "loadPrevisaoForEachLinha: ");

            idPrevisaoMap.clear();

            // Restarts the dialog watcher for this pass on whichever handler is current at call
            // time.
            mHandlerDialog.post(waitForLastPrevisao);

            if (!getResources().getBoolean(R.bool.transcol)) {
                // One blocking request per line, in list order, which is what lets the watcher
                // treat the last line's entry as the end of the load.
                for (int i = 0; i < linhaList.size(); i++) {
                    Linha linha = linhaList.get(i);
                    Previsao previsao = restApi.getPrevisoes(ponto.numeroPonto, linha.id);

                    // A null forecast is stored as well. onBindViewHolder shows "--" for it.
                    idPrevisaoMap.put(linha.id, previsao);
                }

                ordenarLista();
            } else {

                // Several Linha entries can share a linhaId; for example, three rows with the same
                // linhaId trigger one request, and all three rows read the same entry.
                ArrayList<String> idsBuscados = new ArrayList<>();

                for (int i = 0; i < linhaList.size(); i++) {
                    Linha linha = linhaList.get(i);

                    if (!idsBuscados.contains(linha.linhaId)) {

                        idsBuscados.add(linha.linhaId);

                        ArrayList<DadosPrevisao> previsao = restApi.getPrevisoesTranscol(ponto.codigo, linha.linhaId);
                        idPrevisaoMapTranscol.put(linha.linhaId, previsao);
                    }

                }

                // Keeps the order that getLinhas returned and only refreshes the rows.
                ordenarListaTranscol();

            }
        }
    }

    /**
     * Puts lines with a forecast first, ordered by earliest first arrival, and lines without one
     * last. If there are no forecasts at all, the order is kept. Example: first arrivals 500 and
     * 200 sort as 200, 500. The sort runs on the UI thread, which binds the rows from the same list.
     */
    @UiThread
    public void ordenarLista() {

        Collections.sort(linhas, new Comparator<Linha>() {
            @Override
            public int compare(Linha linha, Linha linha2) {
                if (idPrevisaoMap.isEmpty()) {
                    return 0;
                }

                Previsao p1 = idPrevisaoMap.get(linha.id);
                Previsao p2 = idPrevisaoMap.get(linha2.id);

                if (p1 != null && p1.previsoes != null && !p1.previsoes.isEmpty()) {
                    if (p2 != null && p2.previsoes != null && !p2.previsoes.isEmpty()) {
                        return Long.compare(p1.previsoes.get(0), p2.previsoes.get(0));
                    }

                    return -1;
                }

                // Two lines without a forecast compare equal, and Collections.sort is stable, so
                // they keep their relative order among the last rows.
                return p2 != null && p2.previsoes != null && !p2.previsoes.isEmpty() ? 1 : 0;
            }
        });

        notifySort();
    }

    /**
     * Runs in the background only to hand off to notifySort on the UI thread.
     */
    @Background
    public void ordenarListaTranscol() {
        notifySort();
    }

    @UiThread
    public void notifySort() {
        // Rebinds every row, so each row re-reads linhas and the maps.
        listView.getAdapter().notifyDataSetChanged();
    }

    @UiThread
    public void dismissProgress() {
        progress.dismiss();
    }

    /**
     * Swapping the list and notifying on the UI thread keeps linhas and the row count in step for
     * binding; then forecasts are fetched for the new list.
     */
    @UiThread
    public void updateListAndLoadPrevisoes(ArrayList<Linha> lista) {

        this.linhas = lista;

        listView.getAdapter().notifyDataSetChanged();
        loadPrevisaoForEachLinha(lista);
    }

    /**
     * Set by waitForLastPrevisao from listView.getAdapter().
     */
    MyAdapter myAdapter;

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Holder passed to the latest onBindViewHolder call; null until the first row is bound.
         */
        ViewHolder lastBoundViewHolder;

        public ViewHolder getViewHolder(){

            return lastBoundViewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView labelLinha;

            private final TextView labelDescLinha;

            private final TextView labelHora;

            private final TextView labelRestante;

            /**
             * Clicks use the holder's current adapter position, so they follow the row after the
             * list is resorted or replaced.
             */
            public ViewHolder(View view) {
                super(view);

                labelLinha = (TextView) view.findViewById(R.id.labelLinha);
                labelDescLinha = (TextView) view.findViewById(R.id.labelDescLinha);
                labelHora = (TextView) view.findViewById(R.id.labelHora);
                labelRestante = (TextView) view.findViewById(R.id.labelRestante);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick(getAdapterPosition());
                    }
                });
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitoria_linha_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Keeps the last bound holder. waitForLastPrevisao uses it only as a sign that rows exist.
            lastBoundViewHolder = holder;

            Linha linha = linhas.get(position);

            Log.d(TAG, "onBindViewHolder: " + position + " -> " + new Gson().toJson(linha));

            // The flag picks both the Linha fields shown and which map is checked.
            if (!getResources().getBoolean(R.bool.transcol)) {

                holder.labelLinha.setText("Linha " + linha.id);
                holder.labelDescLinha.setText(linha.descricao != null ? linha.descricao : "");

                // containsKey rules out lines not fetched yet, and the null check rules out lines
                // fetched without a forecast; both show "--".
                if (idPrevisaoMap.containsKey(linha.id) && idPrevisaoMap.get(linha.id) != null) {
                    Previsao previsao = idPrevisaoMap.get(linha.id);
                    bindLinhaWithPrevisao(previsao, holder.labelHora, holder.labelRestante);
                } else {
                    holder.labelHora.setText("--");
                    holder.labelRestante.setText("--");
                }
            } else {

                holder.labelLinha.setText("Linha " + linha.identificadorLinha);
                holder.labelDescLinha.setText(linha.descricaoLinha != null ? linha.descricaoLinha : "");

                // The map entry only decides whether to bind. The times shown come from the
                // Linha's own fields; without an entry they show "--".
                if (idPrevisaoMapTranscol.containsKey(linha.linhaId) && idPrevisaoMapTranscol.get(linha.linhaId) != null) {
                    Log.d(TAG, "onBindViewHolder: entrou no bind");
                    bindLinhaWithPrevisaoTranscol(linha, holder.labelHora, holder.labelRestante);
                } else {
                    Log.d(TAG, "onBindViewHolder: nao entrou no bind");
                    bindLinhaWithPrevisaoTranscol(null, holder.labelHora, holder.labelRestante);
                }

            }
        }

        /**
         * Shows the first forecast as an HH:mm clock time and as the time left from horarioAtual;
         * p is read as epoch milliseconds, as new Date(p) requires. Example: p - horarioAtual =
         * 4,500,000 ms gives diff 4500 s, horas 1, minutos 15, "1h e 15m"; 900,000 ms gives horas
         * 0 and just "15m".
         */
        private void bindLinhaWithPrevisao(Previsao previsao, TextView labelHora, TextView labelRestante) {
            if (previsao.previsoes != null && !previsao.previsoes.isEmpty()) {
                Long p = previsao.previsoes.get(0);

                Double diff = (p - previsao.horarioAtual) / 1000.0;
                int horas = (int) Math.floor(diff / 3600.0);
                int minutos = (int) Math.floor((diff - (horas * 3600)) / 60.0);

                String tempoString = "";
                if (horas != 0) {
                    tempoString += horas + "h e ";
                }

                tempoString += minutos + "m";

                Date date = new Date(p);
                // Formats with the device's default locale and time zone.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String dateString = format.format(date);

                labelHora.setText(dateString);
                labelRestante.setText(tempoString);
            } else {
                labelHora.setText("--");
                labelRestante.setText("--");
            }
        }

        /**
         * Shows the server-supplied strings horarioNaOrigem and previsaoNaOrigem as they are; a
         * null linha shows "--" in both.
         */
        private void bindLinhaWithPrevisaoTranscol(Linha linha, TextView labelHora, TextView labelRestante) {
            if (linha == null) {
                labelHora.setText("--");
                labelRestante.setText("--");
            } else {
                int p = linha.previsaoNaOrigemEmMinutos;

                Date date = new Date(p);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                format.format(date);

                labelHora.setText(linha.horarioNaOrigem);
                labelRestante.setText(linha.previsaoNaOrigem);
            }
        }

        /**
         * Row count follows linhas, which afterViews sets to an empty list before any data
         * arrives.
         */
        @Override
        public int getItemCount() {
            Log.d(TAG, "getItemCount: " + linhas.size());
            return linhas.size();
        }
    }

    /**
     * Opens LinhaActivity with this stop and the tapped line; position comes from the row's click
     * listener.
     */
    public void itemClick(int position) {
        Linha linha = linhas.get(position);
        Log.d("LINHA", linha.linhaId + " " + linha.descricaoLinha + " Passou aqui antes");
        LinhaActivity_.intent(PontoActivity.this).ponto(ponto).linha(linha).start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OptionsItem(android.R.id.home)
    public void homeSelected() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
    }

    /**
     * Refresh button. It shows a new dialog, creates fresh maps and handlers, and reloads both the
     * lines and the forecasts. The 30-second refresh moves to the new handler, counting from now.
     */
    @Click(R.id.busUpdate)
    public void buttonBusUpdate() {
        Log.d("Click", "clicou");

        progress = new ProgressDialog(PontoActivity.this);
        progress.setMessage("Atualizando...");
        progress.show();

        idPrevisaoMap = Collections.synchronizedMap(new HashMap<>());

        idPrevisaoMapTranscol = Collections.synchronizedMap(new HashMap<>());

        // Pending posts must be removed from the old handlers before they are replaced; otherwise
        // the old chains would keep running with no reference left to remove them.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerDialog.removeCallbacksAndMessages(null);

        mHandler = new Handler();

        mHandlerDialog = new Handler();

        // Not posted immediately because loadData below already leads to a forecast fetch, which
        // also restarts the dialog watcher on the new handler.
        mHandler.postDelayed(update, 30 * 1000);

        loadData();
    }
}
